/*
 * Replaces cache clearing for the app's booster. The one-argument and volume overloads both end in
 * the same body. That body checks the permission granted by TestSupport.newProcess, then zeroes
 * the cache sizes that TestSupport.install stored, then reports success.
 */
package pelrator.membooster.shadows;

import android.Manifest;
import android.app.ApplicationPackageManager;
import android.content.pm.IPackageDataObserver;
import android.content.pm.PackageManager;
import android.content.pm.PackageStats;
import android.os.RemoteException;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowApplicationPackageManager;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.util.ReflectionHelpers;

import java.util.Map;

/**
 * Stands for a phone's cache clearing: freeStorageAndNotify empties every app's cache (the sizes
 * that getPackageSizeInfo reports) and calls its observer back, where the host does nothing; like
 * a phone, it refuses an app that lacks CLEAR_APP_CACHE.
 */
@Implements(ApplicationPackageManager.class)
public class ShadowPhonePackageManager extends ShadowApplicationPackageManager {

	@Implementation
	protected void freeStorageAndNotify(long freeStorageSize, IPackageDataObserver observer) {
		// The overload without a volume goes to the main body with a null volume.
		freeStorageAndNotify(null, freeStorageSize, observer);
	}

	@Implementation
	protected void freeStorageAndNotify(String volumeUuid, long freeStorageSize, IPackageDataObserver observer) {
		if (RuntimeEnvironment.getApplication().checkCallingOrSelfPermission(Manifest.permission.CLEAR_APP_CACHE) != PackageManager.PERMISSION_GRANTED) {
			throw new SecurityException("Neither user nor current process has " + Manifest.permission.CLEAR_APP_CACHE);
		}
		// This is Robolectric's private static map, read by name; it holds the stats given to
		// addPackage, so TestSupport.install's cache sizes are in it.
		Map<String, PackageStats> stats = ReflectionHelpers.getStaticField(ShadowPackageManager.class, "packageStatsMap");
		for (PackageStats s : stats.values()) {
			// Every cache is cleared whatever freeStorageSize asks for; freeStorageSize is never
			// read.
			s.cacheSize = 0;
		}
		if (observer != null) {
			try {
				// Reports success with a null package name, on the calling thread.
				observer.onRemoveCompleted(null, true);
			} catch (RemoteException e) {
				throw new RuntimeException(e);
			}
		}
	}
}
