/*
 * On each resume the running processes are re-read, kept only when their name maps to an installed
 * app, measured by PSS and sorted largest first into a new ListRunningAdapter; the static mem is
 * reset and raised to the largest value during that pass for the rows' progress bars. The kill
 * button kills ticked packages, saves the ticked list and refreshes.
 */
package pelrator.membooster;

import android.app.Activity;
import android.app.ActivityManager;
import android.os.Bundle;
import android.os.Debug;
import android.text.TextUtils;
import android.view.View;
import android.widget.ListView;

import com.mivavan.common.pref.MCStringPreference;

import pelrator.membooster.adapter.ListRunningAdapter;
import pelrator.membooster.db.DataHelper;
import pelrator.membooster.model.DetailProcess;
import pelrator.membooster.model.PackagesInfo;
import pelrator.membooster.util.Config;
import pelrator.membooster.util.Intents;

import java.util.ArrayList;
import java.util.Collections;

/**
 * Running apps with their memory; ticked apps not in the whitelist are killed by the kill button.
 */
public class RunningAppActivity extends Activity {
	/** Largest memory of the listed apps in bytes; the rows' progress bar maximum. */
	public static int mem;
	private ActivityManager mAm;
	private ListView mListView;
	private ListRunningAdapter mAdapter;
	private ArrayList<DetailProcess> mList;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_running_app);
		mAm = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
		mListView = (ListView) findViewById(R.id.listViewRunning);
		findViewById(R.id.btn_kill).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				killSelected();
			}
		});
		findViewById(R.id.btn_whitelist).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intents.startActivity(RunningAppActivity.this, WhitelistAppActivity.class);
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		refresh();
	}

	public void refresh() {
		PackagesInfo packagesInfo = new PackagesInfo(this);
		mList = new ArrayList<DetailProcess>();
		mem = 0;
		for (ActivityManager.RunningAppProcessInfo ti : mAm.getRunningAppProcesses()) {
			DetailProcess dp = new DetailProcess(this, ti);
			dp.fetchApplicationInfo(packagesInfo);
			if (dp.isGoodProcess()) {
				// getTotalPss is in kB, so times 1024 gives bytes (2048 kB becomes 2,097,152);
				// only one pid is asked for, so the loop sets the memory at most once.
				Debug.MemoryInfo[] memoryInfoArray = mAm.getProcessMemoryInfo(new int[] {ti.pid});
				if (memoryInfoArray != null) {
					for (Debug.MemoryInfo pidMemoryInfo : memoryInfoArray) {
						dp.setMem(pidMemoryInfo.getTotalPss() * 1024);
					}
				}
				// mem ends the pass holding the largest byte count among the kept processes, and
				// stays 0 when none is kept.
				mem = Math.max(mem, (int) dp.mem);
				mList.add(dp);
			}
		}
		// DetailProcess.compareTo puts larger memory first and breaks ties by title, ignoring
		// case.
		Collections.sort(mList);
		mAdapter = new ListRunningAdapter(this, mList);
		mListView.setAdapter(mAdapter);
	}

	/**
	 * A ticked package is killed only if it is still in the current list and not in DataHelper's
	 * list; break stops at the first matching process, so a package with several processes is
	 * asked to die once.
	 */
	private void killSelected() {
		ArrayList<String> ticked = mAdapter.getListCheck();
		DataHelper db = DataHelper.getInstance(this);
		for (String pkg : ticked) {
			for (DetailProcess dp : mList) {
				if (dp.getPackageName().equals(pkg) && !db.CheckData(pkg)) {
					mAm.killBackgroundProcesses(pkg);
					break;
				}
			}
		}
		// All ticked packages are saved joined by single spaces, spared ones included, e.g. "com.a
		// com.b"; refresh then rebuilds the list and a new adapter.
		new MCStringPreference(this, Config.LIST_KILL_SELECT).setValue(TextUtils.join(" ", ticked));
		refresh();
	}
}
