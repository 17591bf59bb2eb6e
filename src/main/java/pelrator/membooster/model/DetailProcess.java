/*
 * A running process starts with only its name and gets its ApplicationInfo from
 * fetchApplicationInfo, while an installed app has it at once; isGoodProcess tells whether any
 * info is held. The title is the app label, looked up once and cached.
 */
package pelrator.membooster.model;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;

/**
 * A running process or installed app, with its ApplicationInfo and memory in bytes.
 */
public class DetailProcess implements Comparable<DetailProcess> {
	private Context mContext;
	private String mProcessName;
	private ApplicationInfo mAppinfo;
	private String mTitle;
	public long mem;

	public DetailProcess(Context context, ActivityManager.RunningAppProcessInfo info) {
		mContext = context;
		mProcessName = info.processName;
	}

	public DetailProcess(Context context, ApplicationInfo info) {
		mContext = context;
		mAppinfo = info;
		// An ApplicationInfo without a process name falls back to its package name.
		mProcessName = info.processName != null ? info.processName : info.packageName;
	}

	public void fetchApplicationInfo(PackagesInfo info) {
		// A failed lookup keeps any info set earlier instead of clearing it.
		ApplicationInfo found = info.getInfo(mProcessName);
		if (found != null) {
			mAppinfo = found;
		}
	}

	public boolean isGoodProcess() {
		return mAppinfo != null;
	}

	public ApplicationInfo getAppinfo() {
		return mAppinfo;
	}

	public String getPackageName() {
		return mAppinfo != null ? mAppinfo.packageName : mProcessName;
	}

	public String getTitle() {
		if (mTitle == null) {
			mTitle = mAppinfo != null
					? mContext.getPackageManager().getApplicationLabel(mAppinfo).toString()
					: getPackageName();
		}
		return mTitle;
	}

	public void setMem(long mem) {
		this.mem = mem;
	}

	@Override
	public int compareTo(DetailProcess other) {
		if (mem != other.mem) {
			// Compared rather than subtracted, so large byte counts cannot overflow the int
			// result; equal memory falls to the title, so "Alpha" sorts before "beta".
			return mem > other.mem ? -1 : 1;
		}
		return getTitle().compareToIgnoreCase(other.getTitle());
	}
}
