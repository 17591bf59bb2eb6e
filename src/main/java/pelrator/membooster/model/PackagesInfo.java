/*
 * Takes a one-time snapshot of installed applications and looks entries up by process name; apps
 * installed later are not seen until a new instance is built.
 */
package pelrator.membooster.model;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import java.util.List;

public class PackagesInfo {
	private List<ApplicationInfo> appList;

	public PackagesInfo(Context ctx) {
		appList = ctx.getApplicationContext().getPackageManager()
				.getInstalledApplications(0);
	}

	/**
	 * The string argument is unused; this form only asks for metadata along with each entry.
	 */
	public PackagesInfo(Context ctx,String st) {
		appList = ctx.getApplicationContext().getPackageManager()
				.getInstalledApplications(PackageManager.GET_META_DATA);
	}

	/**
	 * A linear scan returns the first entry whose processName matches, or null for a null ID or no
	 * match.
	 */
	public ApplicationInfo getInfo(String anID) {
		if (anID != null) {
			for (ApplicationInfo appInfo : appList) {
				if (anID.equals(appInfo.processName)) {
					return appInfo;
				}
			}
		}
		return null;
	}
}
