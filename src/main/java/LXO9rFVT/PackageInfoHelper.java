/*
 * Forwards a package lookup to the given PackageManager, so an unknown package throws
 * NameNotFoundException to the caller.
 */
package LXO9rFVT;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

public class PackageInfoHelper {
	public static PackageInfo getPackageInfo(PackageManager pm, String pkg, int flags)
			throws PackageManager.NameNotFoundException {
		return pm.getPackageInfo(pkg, flags);
	}
}
