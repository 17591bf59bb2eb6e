/*
 * Lists apps with their cache sizes, largest first, and lets the user open an app's system details
 * page or clear every cache at once. Sizes come from the launching intent when its package list
 * and size array have equal length. Otherwise a TaskRunner computes them, and its finish callback
 * stores the results and rebinds the list on the UI thread. Each bind builds fresh CacheData rows
 * and starts an AsyncTask that fills in labels and icons in the background, refreshing the adapter
 * after each one. Returning from a details page or tapping refresh reloads the list, and a
 * data-cleared broadcast removes the matching rows.
 */
package pelrator.membooster;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.format.Formatter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import pelrator.membooster.adapter.ArrayAdapter;
import pelrator.membooster.util.LocaleUtil;
import pelrator.membooster.util.TaskRunner;
import pelrator.membooster.util.Util;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class ClearCacheActivity extends Activity implements AdapterView.OnItemClickListener, View.OnClickListener {
	/**
	 * Extras read by onCreate: a package name list, a parallel long array of cache sizes in bytes,
	 * and a total in bytes.
	 */
	public static final String EXTRA_PKGS = "pkgs";
	public static final String EXTRA_CACHE_SIZES = "cs";
	public static final String EXTRA_TOTAL_CACHE_SIZES = "tcs";
	/**
	 * Request code for the settings details screen. Any result carrying it triggers a reload,
	 * since the user may have cleared data there.
	 */
	private static final int ACTIVITY_APP_DETAIL = 100;

	private ListView mListView;
	private ArrayList<String> mPkgs;
	private ArrayList<Long> mCacheSize;
	private ArrayList<CacheData> mData;

	private ClearCacheAdapter mAdapter;
	private TaskRunner mCacheSizeThread;

	private ProgressBar mProgressView;
	private Button mClearAllCache;
	/**
	 * Total cache in bytes shown on the clear-all button. It is -1 when the intent lacks the
	 * extra, until a reload replaces it.
	 */
	private long mTotalSize;
	private ClearDataReceiver mClearDataReceiver;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LocaleUtil.setLocale(this);
		setContentView(R.layout.activity_clear_cache);
		Util.setupAds(this);

		mProgressView = (ProgressBar) findViewById(R.id.progress_loading);
		mProgressView.setVisibility(View.GONE);

		mListView = (ListView) findViewById(android.R.id.list);
		mListView.setOnItemClickListener(this);
		mListView.setEmptyView(findViewById(R.id.empty));
		mClearAllCache = (Button) findViewById(R.id.action_clear_all);

		findViewById(R.id.action_refresh).setOnClickListener(this);
		mClearAllCache.setOnClickListener(this);
		mData = new ArrayList<CacheData>();

		Intent data = getIntent();
		if (data != null) {
			mTotalSize = data.getLongExtra(EXTRA_TOTAL_CACHE_SIZES, -1);
			long[] sizes = data.getLongArrayExtra(EXTRA_CACHE_SIZES);
			// An absent or empty size array leaves mCacheSize null, which forces a reload below.
			if (sizes != null && sizes.length > 0) {
				mCacheSize = new ArrayList<Long>();
				for (long s : sizes) {
					mCacheSize.add(s);
				}
			}

			mPkgs = data.getStringArrayListExtra(EXTRA_PKGS);
		}

		// The lists are paired by index, so a length mismatch means they cannot be matched up and
		// the sizes are recomputed instead.
		if (mPkgs != null && mCacheSize != null && mPkgs.size() == mCacheSize.size()) {
			bindDataToView();
		}
		else {
			reloadApps();
		}

		mClearDataReceiver = new ClearDataReceiver();
		IntentFilter filters = new IntentFilter(Intent.ACTION_PACKAGE_DATA_CLEARED);
		// Package broadcasts carry a package: data URI, which a filter matches only with that scheme.
		filters.addDataScheme("package");
		registerReceiver(mClearDataReceiver, filters);
	}

	private void reloadApps() {
		final TaskRunner runner = new TaskRunner(this);
		mCacheSizeThread = runner;
		mCacheSizeThread.setOnTaskFinish(new TaskRunner.OnTaskFinish() {

			@Override
			public void onFinish() {
				// The results are read here from this task's own runner, as a later refresh may
				// already have replaced mCacheSizeThread; view work is posted to the UI thread.
				mTotalSize = runner.getTotalSize();
				mPkgs = runner.getPkgs();
				mCacheSize = runner.getCacheSize();

				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						hideProgress();
						bindDataToView();
					}
				});
			}
		});
		// The spinner shown here is hidden by the finish callback, and the icon task started by
		// the bind shows it again until labels are loaded.
		showProgress();
		mCacheSizeThread.start();
	}

	private void showProgress() {
		mProgressView.setVisibility(View.VISIBLE);
	}

	private void hideProgress() {
		mProgressView.setVisibility(View.GONE);
	}

	@Override
	protected void onDestroy() {
		try {
			unregisterReceiver(mClearDataReceiver);
		}
		catch (Throwable e) {
		}
		super.onDestroy();
	}

	private void bindDataToView() {
		mClearAllCache.setText(getString(R.string.clear_cache_, Formatter.formatFileSize(this, mTotalSize)));
		mData.clear();
		if (mPkgs != null && mCacheSize != null) {
			// Names and sizes are paired by index. Taking the shorter length keeps a mismatched
			// reload result from overrunning either list.
			int size = Math.min(mPkgs.size(), mCacheSize.size());
			CacheData c;
			for (int i = 0; i < size; i++) {
				c = new CacheData();
				c.size = mCacheSize.get(i);
				c.pkg = mPkgs.get(i);
				mData.add(c);
			}
	
			Collections.sort(mData, new Comparator<CacheData>() {
	
				@Override
				public int compare(CacheData lhs, CacheData rhs) {
					// Arguments are reversed for descending order: sizes of 5 MB and 20 MB sort as
					// 20 MB, then 5 MB.
					return Long.compare(rhs.size, lhs.size);
				}
			});
		}

		mAdapter = new ClearCacheAdapter(this, mData);
		mListView.setAdapter(mAdapter);

		// The task gets the same list the adapter shows, so filling in labels and icons in place
		// changes the rows without rebuilding the adapter.
		LoadIconLabel task = new LoadIconLabel(mData);
		task.execute();
	}

	class LoadIconLabel extends AsyncTask<Void, Void, Void> {

		private ArrayList<CacheData> data;
		private PackageManager mPm;

		public LoadIconLabel(ArrayList<CacheData> data) {
			this.data = data;
			mPm = getPackageManager();
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			showProgress();
		}

		@Override
		protected Void doInBackground(Void... params) {
			try {
				if (data != null) {
					int size = data.size();
					CacheData d;
					ApplicationInfo info;
					for (int i = 0; i < size; i++) {
						d = data.get(i);
						try {
							info = mPm.getApplicationInfo(d.pkg, 0);
							// Concatenation turns the CharSequence label into a String. A package
							// that fails to resolve, for example one uninstalled since sizing,
							// keeps a null label and icon and is skipped.
							d.label = "" + info.loadLabel(mPm);
							d.icon = info.loadIcon(mPm);
							// Publishing after each app lets rows update progressively.
							// onProgressUpdate runs on the UI thread and notifies the adapter
							// there.
							publishProgress();
						}
						catch (Throwable e) {
						}
					}
				}
			}
			catch (Throwable e) {
			}
			return null;
		}

		@Override
		protected void onProgressUpdate(Void... values) {
			super.onProgressUpdate(values);
			mAdapter.notifyDataSetChanged();
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			hideProgress();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == ACTIVITY_APP_DETAIL) {
			reloadApps();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
		if (position != ListView.INVALID_POSITION) {
			CacheData data = mAdapter.getItem(position);
			if (data != null) {
				handleManage(data.pkg);

			}
		}
	}

	private void handleManage(String pkg) {
		boolean launched = false;
		try {
			Intent intent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
			intent.setData(Uri.parse("package:" + pkg));
			startActivityForResult(intent, ACTIVITY_APP_DETAIL);
			launched = true;
		}
		catch (Throwable e) {
		}

		// If the standard details intent cannot be started, the explicit settings component with a
		// pkg extra is tried, and a failure there is only printed.
		if (!launched) {
			try {
				Intent intent = new Intent();
				intent.setClassName("com.android.settings", "com.android.settings.InstalledAppDetails");
				intent.putExtra("pkg", pkg);
				startActivityForResult(intent, ACTIVITY_APP_DETAIL);
			}
			catch (Throwable e) {
				e.printStackTrace();
			}
		}
	}

	class ClearCacheAdapter extends ArrayAdapter<CacheData> {
		private LayoutInflater mInflater;
		private Drawable mDefaultIcon;

		public ClearCacheAdapter(Context context, List<CacheData> objects) {
			super(context, objects);
			mInflater = LayoutInflater.from(context);
			mDefaultIcon = context.getPackageManager().getDefaultActivityIcon();
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				convertView = mInflater.inflate(pelrator.membooster.R.layout.item_clear_cache, null);
				holder = new ViewHolder();
				holder.icon = (ImageView) convertView.findViewById(android.R.id.icon);
				holder.title = (TextView) convertView.findViewById(android.R.id.title);
				holder.size = (TextView) convertView.findViewById(android.R.id.text1);
				convertView.setTag(holder);
			}
			else {
				holder = (ViewHolder) convertView.getTag();
			}

			CacheData data = getItem(position);
			if (data != null) {
				if (data.icon != null) {
					holder.icon.setImageDrawable(data.icon);
				}
				else {
					holder.icon.setImageDrawable(mDefaultIcon);
				}
				// Rows whose label has not loaded yet, or never will, show the package name.
				// Likewise, the default activity icon stands in for a missing icon.
				if (TextUtils.isEmpty(data.label)) {
					holder.title.setText(data.pkg);
				}
				else {
					holder.title.setText(data.label);
				}
				holder.size.setText(Formatter.formatFileSize(getContext(), data.size));
			}
			return convertView;
		}

	}

	class ViewHolder {
		ImageView icon;
		TextView title;
		TextView size;
	}

	/**
	 * One list row. icon and label start null and are filled later by LoadIconLabel, while pkg and
	 * size are set when the row is built.
	 */
	public class CacheData {
		Drawable icon;
		String pkg;
		long size;
		String label;

		@Override
		public String toString() {
			return pkg;
		}
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();

		if (id == R.id.action_refresh) {
			reloadApps();
		}
		else if (id == R.id.action_clear_all) {
			try {
				// On success the activity closes after the toast. If clearing throws, the trace is
				// printed and the screen stays open.
				Util.clearAllCache(this);
				Toast.makeText(this, R.string.cache_cleared, Toast.LENGTH_LONG).show();
				finish();
			} catch (Throwable t) {
				t.printStackTrace();
			}
		}

	}

	class ClearDataReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent != null) {
				String action = intent.getAction();
				if (Intent.ACTION_PACKAGE_DATA_CLEARED.equals(action)) {
					// EXTRA_UID identifies the cleared app's uid, and every package sharing that
					// uid is then removed from the list.
					int uid = intent.getIntExtra(Intent.EXTRA_UID, -1);
					PackageManager pm = getPackageManager();
					String pkgNames[] = pm.getPackagesForUid(uid);
					if (pkgNames != null) {
						for (String pkgName : pkgNames) {
							// CacheData has no equals(), so match entries by package name
							for (int i = mData.size() - 1; i >= 0; i--) {
								if (pkgName.equals(mData.get(i).pkg)) {
									// The index loop runs from the end, so removals do not shift
									// entries that are still to be checked.
									mData.remove(i);
								}
							}
							mAdapter.notifyDataSetChanged();
						}
					}
				}
			}
		}
	}
}
