/*
 * Helpers that tests call, usually newProcess first, to set up a fresh emulated phone. Robolectric
 * supplies the application, package manager, activity manager and window manager. The helpers fill
 * those with installed apps, running processes, PSS values and memory totals, and later read the
 * list rows and overlay windows back. Per-pid PSS is kept by ShadowPhoneActivityManager. Cache
 * sizes stored by install are what ShadowPhonePackageManager clears.
 */
package pelrator.membooster;

import android.Manifest;
import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageStats;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.mivavan.common.licensing.MarketLicensingWrapper;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import pelrator.membooster.db.DataHelper;
import pelrator.membooster.model.DetailProcess;
import pelrator.membooster.service.SystemViewService;
import pelrator.membooster.shadows.ShadowPhoneActivityManager;
import pelrator.membooster.util.Config;

import static org.robolectric.Shadows.shadowOf;

/**
 * Test helpers: each test starts as a new app process, on a phone with the apps, processes and
 * memory that the test gives.
 */
public class TestSupport {

	/**
	 * The app's process-wide singletons start empty, as in a new process, and it holds the
	 * permission to clear caches that its manifest asks for.
	 */
	public static void newProcess() {
		// ShadowPhonePackageManager throws SecurityException from freeStorageAndNotify unless this
		// permission is granted.
		shadowOf(app()).grantPermissions(Manifest.permission.CLEAR_APP_CACHE);
		// Nulling the static fields makes the next getInstance or get build the object again
		// against this test's application. The field names must match the classes' own, or
		// ReflectionHelpers throws.
		ReflectionHelpers.setStaticField(DataHelper.class, "instance", null);
		ReflectionHelpers.setStaticField(Config.class, "instance", null);
		ReflectionHelpers.setStaticField(MarketLicensingWrapper.class, "instance", null);
		ReflectionHelpers.setStaticField(SystemViewService.class, "mCapturer", null);
	}

	public static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	public static SharedPreferences prefs() {
		return PreferenceManager.getDefaultSharedPreferences(app());
	}

	public static ActivityManager am() {
		return (ActivityManager) app().getSystemService(Context.ACTIVITY_SERVICE);
	}

	public static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	public static void memory(long totalMb, long availMb) {
		ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
		// Megabytes become bytes, so 700 gives 734003200. The long multiplication does not
		// overflow for phone sizes.
		info.totalMem = totalMb * 1048576;
		info.availMem = availMb * 1048576;
		shadowOf(am()).setMemoryInfo(info);
	}

	/** Installs a launchable app whose cache holds cacheSize bytes. */
	public static void install(String pkg, String label, long cacheSize) throws Exception {
		PackageInfo info = new PackageInfo();
		info.packageName = pkg;
		info.applicationInfo = new ApplicationInfo();
		info.applicationInfo.packageName = pkg;
		info.applicationInfo.processName = pkg;
		info.applicationInfo.nonLocalizedLabel = label;
		info.applicationInfo.flags = ApplicationInfo.FLAG_INSTALLED;
		// The package's cache size is kept in these stats, which the package manager's size
		// queries report and cache clearing sets to 0.
		PackageStats stats = new PackageStats(pkg);
		stats.cacheSize = cacheSize;
		ShadowPackageManager pm = shadowOf(app().getPackageManager());
		pm.addPackage(info, stats);
		// A pkg + ".Main" activity with a MAIN/LAUNCHER filter lets getLaunchIntentForPackage
		// resolve, for example to com.a.Main.
		ComponentName main = new ComponentName(pkg, pkg + ".Main");
		pm.addActivityIfNotPresent(main);
		IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
		filter.addCategory(Intent.CATEGORY_LAUNCHER);
		pm.addIntentFilterForActivity(main, filter);
	}

	/** A running process of pkg (installed with that label) using pssKb of memory. */
	public static ActivityManager.RunningAppProcessInfo process(String pkg, String label, int pid, int pssKb)
			throws Exception {
		// The app under test is already installed by Robolectric, so only other packages are
		// added.
		if (!pkg.equals(app().getPackageName())) {
			install(pkg, label, 0);
		}
		ActivityManager.RunningAppProcessInfo p = new ActivityManager.RunningAppProcessInfo(pkg, pid,
				new String[] { pkg });
		// PSS is keyed by pid alone, so a second process given the same pid replaces the first
		// one's value.
		ShadowPhoneActivityManager.setPss(pid, pssKb);
		return p;
	}

	public static void running(ActivityManager.RunningAppProcessInfo... processes) {
		// Replaces the whole running list rather than adding to it.
		shadowOf(am()).setProcesses(Arrays.asList(processes));
	}

	/** The shown row of list whose item is pkg's DetailProcess, or null. */
	public static View row(ListView list, String pkg) {
		// Idling first applies pending adapter and layout posts.
		idle();
		for (int i = 0; i < list.getChildCount(); i++) {
			// Child i shows adapter position getFirstVisiblePosition() + i. Only rows on screen
			// are searched, so a row scrolled away gives null, and header or footer items that are
			// not a DetailProcess are skipped.
			Object item = list.getItemAtPosition(list.getFirstVisiblePosition() + i);
			if (item instanceof DetailProcess && ((DetailProcess) item).getPackageName().equals(pkg)) {
				return list.getChildAt(i);
			}
		}
		return null;
	}

	/** The floating indicators added to the WindowManager (activity windows left out). */
	public static List<View> overlays() {
		ShadowWindowManagerImpl wm = Shadow.extract(app().getSystemService(Context.WINDOW_SERVICE));
		List<View> views = new ArrayList<View>();
		for (View v : wm.getViews()) {
			// Activity windows are decor views, not ImageViews, so this filter keeps only the
			// indicators.
			if (v instanceof ImageView) {
				views.add(v);
			}
		}
		return views;
	}

	public static int imageOf(View view) {
		return shadowOf(((ImageView) view).getDrawable()).getCreatedFromResId();
	}
}
