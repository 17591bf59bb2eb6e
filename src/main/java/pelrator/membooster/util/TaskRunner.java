/*
 * Runs on its own thread to total the cache size of every installed app. For each package it asks
 * the system for the size through the hidden getPackageSizeInfo, then waits on a fresh
 * CountDownLatch until SizeObserver reports back. One SizeObserver is reused, so packages are
 * measured strictly one at a time. Packages with a nonzero cache go into the parallel pkgs and
 * cacheSize lists. setAbort stops the loop between packages and skips the finish callback;
 * otherwise finished is set and onFinish is called on this thread.
 */
package pelrator.membooster.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.IPackageStatsObserver;
import android.content.pm.PackageManager;
import android.content.pm.PackageStats;
import android.util.Log;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;

public class TaskRunner extends Thread {

	private static final String TAG = "TASK";

	final static int MSG_PKG_SIZE = 8;

	volatile boolean abort = false;
	long totalSize = 0;
	ArrayList<String> pkgs;
	ArrayList<Long> cacheSize;
	boolean finished = false;
	OnTaskFinish mOnTaskFinish = null;
	private List<ApplicationInfo> mPkgList;

	private SizeObserver mSizeObserver;

	public TaskRunner(Context context) {
		PackageManager pm = context.getPackageManager();
		// The list is read once here, so apps installed after construction are not counted.
		mPkgList = pm.getInstalledApplications(0);
		mSizeObserver = new SizeObserver(pm);
		pkgs = new ArrayList<String>();
		cacheSize = new ArrayList<Long>();
	}

	public void setOnTaskFinish(OnTaskFinish onTaskFinish) {
		this.mOnTaskFinish = onTaskFinish;
	}

	public long getTotalSize() {
		return totalSize;
	}

	public ArrayList<String> getPkgs() {
		return pkgs;
	}

	public ArrayList<Long> getCacheSize() {
		return cacheSize;
	}

	public boolean isFinished() {
		return finished;
	}

	public void setAbort() {
		abort = true;
	}

	@Override
	public void run() {
		finished = false;
		int size = mPkgList.size();
		for (int i = 0; i < size && !abort; i++) {
			// A latch counts down only once and cannot be reset, so each package gets a new one.
			CountDownLatch count = new CountDownLatch(1);
			String pkg = mPkgList.get(i).packageName;

			mSizeObserver.invokeGetSize(pkg, count);

			try {
				count.await();
			} catch (InterruptedException e) {
				Log.i(TAG, "Failed computing size for pkg : " + pkg);
			}
			
			PackageStats pStats = mSizeObserver.stats;
			boolean succeeded = mSizeObserver.succeeded;

			// Example: caches of 0, 4096 and 1024 bytes give a totalSize of 5120 and two entries
			// in each list.
			if (succeeded && pStats != null) {
				totalSize += pStats.cacheSize;
				if (pStats.cacheSize > 0) {
					pkgs.add(pkg);
					cacheSize.add(pStats.cacheSize);
				}
			}
		}
		if (abort) {
			return;
		}
		finished = true;
		if (mOnTaskFinish != null) {
			mOnTaskFinish.onFinish();
		}
	}

	class SizeObserver extends IPackageStatsObserver.Stub {
		PackageStats stats;
		boolean succeeded;
		private PackageManager mPm;
		private CountDownLatch mCount;

		public SizeObserver(PackageManager pm) {
			this.mPm = pm;
		}

		public void invokeGetSize(String packageName, CountDownLatch count) {
			mCount = count;

			try {
				// getPackageSizeInfo is hidden, so it is called through reflection
				Method getSizeMethod = PackageManager.class.getDeclaredMethod(
						"getPackageSizeInfo",
						new Class[] { String.class,
								Class.forName("android.content.pm.IPackageStatsObserver") });
				getSizeMethod.invoke(mPm, new Object[] {
						packageName, this });
			} catch (Throwable e) {
				// Counting down on failure keeps run from waiting forever when the reflective call
				// throws.
				succeeded = false;
				mCount.countDown();
				e.printStackTrace();
			}
		}

		@Override
		public void onGetStatsCompleted(PackageStats pStats, boolean pSucceeded) {

			// The fields are set before countDown, so the thread returning from await sees this
			// package's values.
			this.succeeded = pSucceeded;
			this.stats = pStats;
			mCount.countDown();
		}

	}

	public interface OnTaskFinish {
		void onFinish();
	}

}
