/*
 * Lists running app processes with their memory use and lets the user add or remove each package
 * in the whitelist kept by DataHelper, as well as open its system details, launch, stop or
 * uninstall it. onCreate wires the views and calls refresh, which builds listdp and the adapter on
 * a worker thread through getRunningProcess and then attaches them on the UI thread. The footer
 * button runs getRunClickShow, which appends launchable installed apps to that same listdp and
 * notifies the adapter, so it depends on a finished refresh. Taps and long taps go through
 * setActionClick, which reads a stored preference code to choose the action; code "0" opens the
 * ShowClick dialog.
 */
package pelrator.membooster;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Debug;
import android.provider.Settings;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockActivity;
import com.mivavan.common.pref.MCStringPreference;

import pelrator.membooster.adapter.ListAppadapter;
import pelrator.membooster.db.DataHelper;
import pelrator.membooster.model.DetailProcess;
import pelrator.membooster.model.PackagesInfo;
import pelrator.membooster.util.LocaleUtil;
import pelrator.membooster.util.ThemeUtil;
import pelrator.membooster.util.Util;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class WhitelistAppActivity extends SherlockActivity implements
		AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {

	ListView mListView;
	public DataHelper mDB;
	ListAppadapter adapter;
	ActivityManager am = null;
	/**
	 * Two PackagesInfo instances from different constructors: this one is passed to
	 * fetchApplicationInfo for running processes, the other for installed packages.
	 */
	private PackagesInfo packageinfoRunning = null;
	private PackagesInfo packageinfoSetUp = null;
	View layoutFooter;
	private View lineTitle;
	Button mShowAllApp;
	Context context = this;
	PackageManager pm;
	/**
	 * The same list object is handed to ListAppadapter, so entries appended by getRunClickShow
	 * appear after notifyDataSetChanged; getRunningProcess replaces it with a new list on every
	 * refresh.
	 */
	private ArrayList<DetailProcess> listdp;
	/**
	 * Last item tapped or long-tapped; setActionClick passes it to ShowClick.
	 */
	DetailProcess mDetailProcess;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Theme and locale are set before setContentView so the layout inflates with them.
		setTheme(R.style.DefaultTheme);
		LocaleUtil.setLocale(this);
		// requestWindowFeature must come before setContentView; it enables the title-bar spinner
		// that refresh toggles.
		requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
		setContentView(R.layout.list_view_white);
		
		mDB = DataHelper.getInstance(context);
		Util.setupAds(this);
		getSupportActionBar().setBackgroundDrawable(getResources().getDrawable(ThemeUtil.getBackGroupTitleBar(context)));
		mListView = (ListView) findViewById(R.id.listView1);
		// Inflated without a parent; refresh attaches it to the list as a footer.
		layoutFooter = getLayoutInflater().inflate(
				R.layout.item_listview_footer, null);

		lineTitle= findViewById(R.id.title_line_white_list);
		lineTitle.setVisibility(ThemeUtil.getVisiableLine(context));
		mShowAllApp = (Button) layoutFooter.findViewById(R.id.bnShowApp);
		am = (ActivityManager) getSystemService(WhitelistAppActivity.ACTIVITY_SERVICE);
		pm = getPackageManager();
		packageinfoRunning = new PackagesInfo(this);
		packageinfoSetUp = new PackagesInfo(this, "");
		mShowAllApp.setOnClickListener(mShowAllApplication);
		mListView.setOnItemClickListener(this);
		mListView.setOnItemLongClickListener(this);
		refresh();
		
	}

	public View.OnClickListener mShowAllApplication = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			getRunClickShow();

		}
	};

	public void refresh() {
		setProgressBarIndeterminateVisibility(true);
		// The process scan runs off the UI thread. The adapter and footer are attached only on the
		// UI thread, after listdp and adapter exist; the footer button stays hidden until then.
		mShowAllApp.setVisibility(View.GONE);
		Thread t = new Thread(new Runnable() {
			public void run()
			{
				// Only builds data here; every view change is posted to the UI thread below.
				getRunningProcess();
				runOnUiThread(new Runnable() {
					public void run() {
						setProgressBarIndeterminateVisibility(false);
						// The footer is added once, before the first setAdapter, because older
						// ListView versions accept footers only before an adapter is set. The footer
						// button becomes reachable again only once listdp and adapter are ready.
						if (mListView.getFooterViewsCount() == 0) {
							mListView.addFooterView(layoutFooter);
						}
						mShowAllApp.setVisibility(View.VISIBLE);
						// Each refresh replaces the adapter with the one built from the new
						// listdp.
						mListView.setAdapter(adapter);
					}
				});
				
			}
		});
		t.start();
		
	}

	/**
	 * Wraps each running process in a DetailProcess, keeps those isGoodProcess accepts, and sets
	 * memory from total PSS, which Android reports in kilobytes: 20480 kB times 1024 gives
	 * 20971520 bytes. One pid is passed, so the inner loop normally runs once. The list is then
	 * sorted by DetailProcess's own ordering.
	 */
	public void getRunningProcess() {

		List<ActivityManager.RunningAppProcessInfo> runningProcesses = am
				.getRunningAppProcesses();
		listdp = new ArrayList<DetailProcess>();
		for (ActivityManager.RunningAppProcessInfo ti : runningProcesses) {
			DetailProcess dp = new DetailProcess(this, ti);
			dp.fetchApplicationInfo(packageinfoRunning);
			if (dp.isGoodProcess()) {
				Debug.MemoryInfo[] memoryInfoArray = am.getProcessMemoryInfo(new int[] { ti.pid });
				for (Debug.MemoryInfo pidMemoryInfo : memoryInfoArray) {
					dp.setMem(pidMemoryInfo.getTotalPss() * 1024);
				}
				listdp.add(dp);
			}
		}
		Collections.sort(listdp);
		adapter = new ListAppadapter(this,listdp);
	}

	// Adds all launchable installed applications that are not listed yet
	public void getRunClickShow() {
		PackageManager pm = this.getPackageManager();
		List<ApplicationInfo> packages = pm
				.getInstalledApplications(PackageManager.GET_META_DATA);
		for (ApplicationInfo packageInfo : packages) {
			DetailProcess dp = new DetailProcess(context, packageInfo);
			dp.fetchApplicationInfo(packageinfoSetUp);
			// A package is added only if it has a launcher activity, is not this app, and is not
			// already listed, so processes from the scan are not doubled.
			if (pm.getLaunchIntentForPackage(packageInfo.packageName) != null
					&& !packageInfo.packageName.equals(context.getPackageName())
					&& !isListed(packageInfo.packageName, listdp))
			{
				listdp.add(dp);
			}
		}
		Collections.sort(listdp);
		// Because the adapter holds listdp itself, notifying is enough; no new adapter is needed.
		adapter.notifyDataSetChanged();
		// The button is hidden afterwards so the installed apps are appended only once per refresh.
		mShowAllApp.setVisibility(View.GONE);
		
	}

	/**
	 * Linear scan by package name that stops at the first match; an empty list yields false.
	 * getRunClickShow calls it once per installed package.
	 */
	public boolean isListed(String packName, ArrayList<DetailProcess> list) {
		boolean found = false;
		for (DetailProcess dp2 : list) {
			if (dp2.getPackageName().equals(packName)) {
				found = true;
				break;
			}
		}
		return found;
	}

	
	/**
	 * The item array depends on whether the package is whitelisted now, but one switch handles
	 * both arrays, so their entries must share the same order: details, whitelist toggle, run,
	 * uninstall. The click handler checks the database again instead of using the value read when
	 * the dialog was built.
	 */
	public AlertDialog.Builder ShowClick(final DetailProcess dp, final View view) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle(dp.getTitle());
		builder.setIcon(dp.getAppinfo().loadIcon(pm));
		
		 boolean whitelisted = mDB.CheckData(dp.getPackageName());
		 int arrId = whitelisted ? R.array.list_action_remove_whiteList : R.array.list_action_add_whiteList;
		builder.setItems(arrId,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int item) {
						switch (item) {
						case 0:// app info
							handleManage(dp.getAppinfo());
							break;
						case 1:// white list
							final CheckBox cb = (CheckBox) view
									.findViewById(R.id.checkbox);
							// This app and the "android" package cannot be toggled here; the user
							// only sees a toast.
							if (dp.getPackageName().equals(
									getApplicationContext().getPackageName())
									|| dp.getPackageName().equals("android")) {
								Toast.makeText(getApplicationContext(),
										getString(R.string.app_should_inside_whitelist,dp.getTitle()),
										Toast.LENGTH_SHORT).show();
							}
							else if (!mDB.CheckData(dp.getPackageName())) {
								mDB.CreateData(dp.getPackageName());
								// The row's checkbox and label are updated at once so they match
								// the database without waiting for a rebind.
								cb.setChecked(true);
								view.findViewById(R.id.viewWhiteListSetting)
										.setVisibility(View.VISIBLE);
							} else {
								mDB.DeleteData(dp.getPackageName());
								cb.setChecked(false);
								view.findViewById(R.id.viewWhiteListSetting)
										.setVisibility(View.INVISIBLE);
							}

							break;
                            case 2:// Run
                                handleLaunch(dp.getAppinfo());
                                break;
                            case 3:// Uninstall
                                Util.uninstallApp(context, dp.getPackageName());
                                break;
						}
					}

				});
		return builder;
	}


	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		mDetailProcess = (DetailProcess) parent.getItemAtPosition(position);
		setActionClick(1, mDetailProcess, view);
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view,
			int position, long id) {
		mDetailProcess = (DetailProcess) parent.getItemAtPosition(position);
		setActionClick(2, mDetailProcess, view);
		// Returning true consumes the long press, so the ordinary click handler does not also run.
		return true;
	}

	/**
	 * action 1 is a tap and 2 a long tap. Each reads its own string preference: the tap defaults
	 * to "0" (dialog), the long tap to "4" (stop package and rescan). Codes 1, 2, 3 and 5 open
	 * details, toggle the whitelist, launch and uninstall; any other value does nothing.
	 */
	private void setActionClick(int action, DetailProcess dp, View view) {
		String key;
		if (action == 1) {
			key = new MCStringPreference(context, "key_action_onclick_app").getValue("0");
		}
		else{
			key = new MCStringPreference(context, "key_action_longclick_app").getValue("4");
		}
		if (key.equals("0")) {
			ShowClick(mDetailProcess,view).show();
		} else if (key.equals("1")) {
			handleManage(dp.getAppinfo());
			
		}
		else if (key.equals("2")) {
                // On this path only the "android" package is refused.
                if (dp.getPackageName().equals("android")) {
					Toast.makeText(getApplicationContext(), getString(R.string.app_should_inside_whitelist,dp.getTitle()),
							Toast.LENGTH_SHORT).show();
				}
				else if (!mDB.CheckData(dp.getPackageName())) {
					mDB.CreateData(dp.getPackageName());
					view.findViewById(R.id.viewWhiteListSetting)
							.setVisibility(View.VISIBLE);
				} else {
					mDB.DeleteData(dp.getPackageName());
					view.findViewById(R.id.viewWhiteListSetting)
							.setVisibility(View.INVISIBLE);
					// After removal, a toast warns when the package is a home-screen launcher.
					if (Util.isLauncher(context, dp.getPackageName())) {
						Toast.makeText(context, context.getString(R.string.launcher_should_inside_whitelist,dp.getTitle()),
								Toast.LENGTH_SHORT).show();
					}
					
				}
			
		}
		else if (key.equals("3")) {
			handleLaunch(dp.getAppinfo());
			
		}
		else if (key.equals("4")) {
			am.restartPackage(dp.getPackageName());
			// Rescans so the list shows the process state after the stop request.
			refresh();
			
		}
		else if (key.equals("5")) {
			Util.uninstallApp(context,dp.getPackageName());
		}
	
	}

	/**
	 * getLaunchIntentForPackage returns null for packages without a launcher activity; the
	 * resulting exception from addFlags, like a failed startActivity, is caught and shown as a
	 * toast. A null info does nothing.
	 */
	private void handleLaunch(ApplicationInfo info) {
		if (info != null) {
			try {
				Intent intent = getPackageManager()
						.getLaunchIntentForPackage(info.packageName);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(intent);
			} catch (Throwable t) {
				Toast.makeText(context, getString(R.string.not_launch_it), Toast.LENGTH_SHORT).show();
			}
		}
	}
	/**
	 * Opens the system details screen through a "package:" URI. success becomes false only when
	 * that start throws, and only then is the fallback tried; errors there are printed and not
	 * shown.
	 */
	private void handleManage(ApplicationInfo info) {
		if (info != null) {
			boolean success = false;
			try {
				success = true;
				Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
				Uri uri = Uri.parse("package:" + info.packageName);
				intent.setData(uri);
				startActivityForResult(intent, 0);
			} catch (Throwable t) {
				success = false;
				t.printStackTrace();
			}
			if (!success) {
				try {
					// fall back to the legacy settings screen
					Intent intent = new Intent();
					intent.setClassName("com.android.settings",
							"com.android.settings.InstalledAppDetails");

					// The legacy screen receives the package name in the "pkg" extra.
					intent.putExtra("pkg", info.packageName);
					startActivityForResult(intent, 0);
				} catch (Throwable t) {
					t.printStackTrace();
				}
			}
		}
	}
	
}
