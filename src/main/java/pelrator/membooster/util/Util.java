/*
 * Gathers shared helpers around one boost: preference reads with defaults, memory figures from
 * ActivityManager, and killProcess, which picks background apps to kill and then refreshes the
 * toast, widgets, floating indicator and notification. The ongoing memory notification starts
 * BoostService with a boost action when tapped. Smaller helpers restart scheduler alarms, ask the
 * package manager to free storage, start an uninstall, detect launchers and add an ad banner.
 */
package pelrator.membooster.util;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Debug;
import android.preference.PreferenceManager;
import android.text.format.Formatter;
import android.view.ViewGroup;
import android.widget.Toast;

import adservice.AdBanner;

import pelrator.membooster.R;
import pelrator.membooster.RamBoosterApplication;
import pelrator.membooster.db.DataHelper;
import pelrator.membooster.service.BoostService;
import pelrator.membooster.service.RamBoosterWidget;
import pelrator.membooster.service.RamBoosterWidget_2x1;
import pelrator.membooster.service.SchedulerReceiver;
import pelrator.membooster.service.SystemViewService;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public class Util {

	/**
	 * Each reader opens the default shared preferences anew and returns def while the key is
	 * unset; a value stored under another type throws ClassCastException.
	 */
	public static boolean getPreferenceBoolean(Context context, String key, boolean def) {
		return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(key, def);
	}

	public static String getPreferenceString(Context context, String key, String def) {
		return PreferenceManager.getDefaultSharedPreferences(context).getString(key, def);
	}

	public static int getPreferenceInt(Context context, String key, int def) {
		return PreferenceManager.getDefaultSharedPreferences(context).getInt(key, def);
	}

	private static ActivityManager am(Context context) {
		return (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
	}

	private static ActivityManager.MemoryInfo memoryInfo(Context context) {
		ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
		am(context).getMemoryInfo(mi);
		return mi;
	}

	/** Free memory in bytes. */
	public static long getAvailMemory(Context context) {
		return memoryInfo(context).availMem;
	}

	/** Total memory in MB. */
	public static long readTotalRam(Context context) {
		return memoryInfo(context).totalMem / 1048576;
	}

	public static int countAppRunning(Context context) {
		List<ActivityManager.RunningAppProcessInfo> list = am(context).getRunningAppProcesses();
		// A null process list counts as zero apps.
		return list == null ? 0 : list.size();
	}

	/**
	 * Kills the background apps that are not spared. source: 0 boost button, 1 automatic, 2
	 * floating indicator, 3 widgets, 4 notification, 5 screen off.
	 */
	public static void killProcess(Context context, int source) {
		ActivityManager am = am(context);
		DataHelper db = DataHelper.getInstance(context);
		Set<String> spared = new HashSet<String>();
		// The app itself is always spared, whatever the preferences hold.
		spared.add(context.getPackageName());
		// The count is stored as a string: "0" or unset skips the recent tasks, otherwise that
		// many of the most recent tasks have their packages spared; a non-numeric value makes
		// parseInt throw.
		int recent = Integer.parseInt(getPreferenceString(context, "recent_application_is_run_not_kill", "0"));
		if (recent > 0) {
			for (ActivityManager.RecentTaskInfo task : am.getRecentTasks(recent, 0)) {
				// baseActivity is preferred, with the base intent's component as fallback; a task
				// with neither spares nothing.
				ComponentName c = task.baseActivity != null ? task.baseActivity : task.baseIntent.getComponent();
				if (c != null) {
					spared.add(c.getPackageName());
				}
			}
		}

		List<List<String>> candidates = new ArrayList<List<String>>();
		List<Long> mems = new ArrayList<Long>();
		long sum = 0;
		List<ActivityManager.RunningAppProcessInfo> procs = am.getRunningAppProcesses();
		if (procs != null) {
			for (ActivityManager.RunningAppProcessInfo p : procs) {
				List<String> pkgs = new ArrayList<String>();
				// A process without pkgList is treated as the package named like the process;
				// spared packages and those in DataHelper's list are dropped, and a process left
				// with none is neither measured nor a candidate.
				for (String pkg : p.pkgList != null ? p.pkgList : new String[] { p.processName }) {
					if (!spared.contains(pkg) && !db.CheckData(pkg)) {
						pkgs.add(pkg);
					}
				}
				if (!pkgs.isEmpty()) {
					Debug.MemoryInfo[] mi = am.getProcessMemoryInfo(new int[] { p.pid });
					// Memory is the process's PSS in kB, or 0 when no info comes back; candidates
					// and mems stay index-aligned.
					long mem = mi == null || mi.length == 0 ? 0 : mi[0].getTotalPss();
					candidates.add(pkgs);
					mems.add(mem);
					sum += mem;
				}
			}
		}
		// The average is integer kB over candidates only, 0 when there are none.
		long average = candidates.isEmpty() ? 0 : sum / candidates.size();
		Config.get(context).setAverageUsedRAM(average);

		// level_memory is a percent of the average: a candidate dies when mem * 100 >= level *
		// average. With an average of 3000 and level 75 the threshold is 2250, so a 4000 process
		// is killed and a 1000 one kept; level 0 kills every candidate.
		int level = Integer.parseInt(getPreferenceString(context, "level_memory", Config.DEFAULT_BOOST_LEVEL));
		// A package shared by several killed processes is counted once, in kill order.
		Set<String> killed = new LinkedHashSet<String>();
		long freed = 0;
		for (int i = 0; i < candidates.size(); i++) {
			if (mems.get(i) * 100 >= level * average) {
				for (String pkg : candidates.get(i)) {
					am.killBackgroundProcesses(pkg);
					killed.add(pkg);
				}
				// freed turns kB into bytes for Formatter and is added once per killed process,
				// not per package.
				freed += mems.get(i) * 1024;
			}
		}

		// Sources 1, 5 and any other number share report_automatically; the report value is a
		// string, and "1" or unset shows the toast.
		String report = source == 0 ? "report" : source == 2 ? "report_widget_overlay"
				: source == 3 ? "report_widget" : source == 4 ? "report_notification" : "report_automatically";
		if ("1".equals(getPreferenceString(context, report, "1"))) {
			Toast.makeText(context, context.getString(R.string.boost_report, killed.size(),
					Formatter.formatFileSize(context, freed)), Toast.LENGTH_LONG).show();
		}
		// After the kills the widgets, overlay indicator and notification are redrawn with the new
		// free memory; 0 re-posts the notification without cancelling it.
		updateWidget(context, getAvailMemory(context), countAppRunning(context));
		SystemViewService.setOverlayIndicator(context);
		updateNotifMessage(context, 0);
	}

	public static void showNotificationBar(Context context) {
		postNotification(context, getPreferenceString(context, "notification_time_stamp", "1"));
	}

	/**
	 * stamp: "1" now, "2" a year ahead, "3" a year back, "4" the smallest, "5" the largest time.
	 */
	private static void postNotification(Context context, String stamp) {
		long when = System.currentTimeMillis();
		// 365 days in milliseconds, 31,536,000,000.
		long year = 365L * 24 * 60 * 60 * 1000;
		if ("2".equals(stamp)) {
			when += year;
		} else if ("3".equals(stamp)) {
			when -= year;
		} else if ("4".equals(stamp)) {
			when = Long.MIN_VALUE;
		} else if ("5".equals(stamp)) {
			when = Long.MAX_VALUE;
		}
		// The tap starts BoostService through a service PendingIntent with request code 0 and no
		// flags; the text shows free MB against total MB.
		Intent boost = new Intent(context, BoostService.class).setAction("pelrator.membooster.action.BOOST");
		Notification notification = new Notification.Builder(context)
				.setSmallIcon(ThemeUtil.getImageSmartNotifi(context))
				.setContentTitle(context.getString(R.string.app_name))
				.setContentText(context.getString(R.string.notification_memory,
						getAvailMemory(context) / 1048576, readTotalRam(context)))
				.setContentIntent(PendingIntent.getService(context, 0, boost, 0))
				.setOngoing(getPreferenceBoolean(context, "notification_ongoing", true))
				.setWhen(when)
				.build();
		// The drawable id doubles as the notification id, so each post replaces the last and the
		// cancel in updateNotifMessage hits the same one.
		notificationManager(context).notify(R.drawable.ic_app_launcher, notification);
	}

	private static NotificationManager notificationManager(Context context) {
		return (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
	}

	/**
	 * cancelFirst 1 removes the notification before posting it again, so a new ongoing flag takes.
	 */
	public static void updateNotifMessage(Context context, int cancelFirst) {
		// Nothing is posted unless notificationBar is set, and it defaults to off.
		if (getPreferenceBoolean(context, "notificationBar", false)) {
			if (cancelFirst == 1) {
				notificationManager(context).cancel(R.drawable.ic_app_launcher);
			}
			showNotificationBar(context);
		}
	}

	/**
	 * Posts with the caller's stamp instead of the notification_time_stamp preference, under the
	 * same notificationBar switch.
	 */
	public static void updateNotifMessageNow(Context context, String stamp) {
		if (getPreferenceBoolean(context, "notificationBar", false)) {
			postNotification(context, stamp);
		}
	}

	/**
	 * availBytes and count reach only the 2x1 widget; the other widget gets only the context.
	 */
	public static void updateWidget(Context context, long availBytes, int count) {
		RamBoosterWidget.updateWidgetInfo(context);
		RamBoosterWidget_2x1.updateWidgetInfo_2x1(context, availBytes, count);
	}

	/**
	 * Restarts an alarm chain after its interval changed.
	 */
	public static void updateTimeRefreshAlarm(Context context, String action, String action2) {
		// Pending broadcasts for both actions are removed, then only the first action is broadcast
		// again.
		SchedulerReceiver.removeBroadcastRefresh(context, action);
		SchedulerReceiver.removeBroadcastRefresh(context, action2);
		SchedulerReceiver.broadcast(context, action);
	}

	/**
	 * Asks for more space than the device has, so every app's cache is cleared; does not wait.
	 */
	public static void clearAllCache(Context context) throws Exception {
		// The method is looked up by name with its observer type; a missing method propagates as
		// the declared Exception, and an exception thrown by the call itself arrives wrapped in
		// InvocationTargetException.
		PackageManager.class.getMethod("freeStorageAndNotify", long.class,
				Class.forName("android.content.pm.IPackageDataObserver"))
				.invoke(context.getPackageManager(), Long.MAX_VALUE, null);
	}

	public static void uninstallApp(Context context, String pkg) {
		// FLAG_ACTIVITY_NEW_TASK lets a context that is not an activity, such as a service, open
		// the uninstall screen.
		context.startActivity(new Intent(Intent.ACTION_DELETE, Uri.parse("package:" + pkg))
				.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
	}

	/**
	 * True when pkg is a home-screen launcher.
	 */
	public static boolean isLauncher(Context context, String pkg) {
		// Resolving ACTION_MAIN with CATEGORY_HOME lists every installed home app, not only the
		// default one.
		Intent home = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME);
		for (ResolveInfo info : context.getPackageManager().queryIntentActivities(home, 0)) {
			if (pkg.equals(info.activityInfo.packageName)) {
				return true;
			}
		}
		return false;
	}

	public static void setupAds(Activity activity) {
		// The banner goes into ad_container, so the activity must already have a content view
		// holding that id.
		if (!RamBoosterApplication.hasPro(activity)) {
			((ViewGroup) activity.findViewById(R.id.ad_container)).addView(new AdBanner(activity));
		}
	}
}
