/*
 * Exercises SchedulerReceiver, the receiver behind boot, screen off and on, and the alarm-driven
 * jobs: auto boost, cache cleaning, notification refresh and widget refresh. Each job is an alarm
 * whose intent action, minus the P prefix, names it. A first-stage action such as START is
 * replaced by its repeating form START_2 once fired. Each repeating job re-arms only while its
 * preference is on. Tests flip preferences and fire actions straight into the receiver. They then
 * read the armed alarms, the last killed package, started services, the widget text and the posted
 * notification.
 */
package pelrator.membooster;

import android.Manifest;
import android.app.AlarmManager;
import android.app.NotificationManager;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageStats;
import android.os.Looper;
import android.text.format.Formatter;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import pelrator.membooster.service.RamBoosterWidget;
import pelrator.membooster.service.SchedulerReceiver;
import pelrator.membooster.service.SystemViewService;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static pelrator.membooster.TestSupport.*;

@RunWith(RobolectricTestRunner.class)
public class SchedulerTest {
	private static final String P = "pelrator.membooster.action.";
	private ShadowAlarmManager mAlarms;

	@Before
	public void setUp() throws Exception {
		newProcess();
		// Lets startup work finish, then cancels every alarm it scheduled, so each test begins
		// with no alarm armed.
		idle();
		AlarmManager alarms = (AlarmManager) app().getSystemService(Context.ALARM_SERVICE);
		mAlarms = shadowOf(alarms);
		for (ShadowAlarmManager.ScheduledAlarm a : mAlarms.getScheduledAlarms()) {
			alarms.cancel(a.operation);
		}
		memory(2048, 700);
		running(process("com.x", "X", 10, 5000));
	}

	/**
	 * Calls onReceive directly rather than broadcasting, then idles so any work it posted runs.
	 */
	private static void fire(String action) {
		new SchedulerReceiver().onReceive(app(), new Intent(action));
		idle();
	}

	private Set<String> armed() {
		Set<String> s = new HashSet<String>();
		for (ShadowAlarmManager.ScheduledAlarm a : mAlarms.getScheduledAlarms()) {
			// Strips P from each action so tests can compare against short names such as START_2;
			// the HashSet makes the order irrelevant.
			s.add(shadowOf(a.operation).getSavedIntent().getAction().replace(P, ""));
		}
		return s;
	}

	private static void set(String key, boolean on) {
		prefs().edit().putBoolean(key, on).commit();
	}

	private static String killed() {
		return shadowOf(am()).getBackgroundPackage();
	}

	private static Intent nextService() {
		return shadowOf(app()).getNextStartedService();
	}

	/**
	 * Advances the main looper clock by ms and runs the delayed work that falls due.
	 */
	private static void later(long ms) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	private static String ram(ShadowAppWidgetManager wm, int w) {
		return ((TextView) wm.getViewFor(w).findViewById(R.id.textViewRam)).getText().toString();
	}

	@Test
	public void boot() {
		set("show_notification_memory", false);
		set("auto_refresh_widget", false);
		// With the memory overlay and widget refresh off and nothing else on, boot must arm no
		// alarm and start no service.
		fire(Intent.ACTION_BOOT_COMPLETED);
		assertTrue(armed().isEmpty());
		assertNull(nextService());
		set("automatic", true);
		set("clean_cache_auto_key", true);
		set("notificationBar", true);
		set("show_notification_memory", true);
		set("auto_refresh_widget", true);
		fire(Intent.ACTION_BOOT_COMPLETED);
		// REFRESH_WIDGET_2 is armed directly, while the other jobs first arm their one-off stage.
		assertEquals(set("START", "CLEAN_CACHE", "REFRESH_NOTIFICATION", "REFRESH_WIDGET_2"), armed());
		assertEquals(SystemViewService.class.getName(), nextService().getComponent().getClassName());
		assertNotNull(notification());
		// The list is copied because firing an alarm changes the scheduled set being iterated.
		for (ShadowAlarmManager.ScheduledAlarm a : new ArrayList<ShadowAlarmManager.ScheduledAlarm>(mAlarms.getScheduledAlarms())) {
			mAlarms.fireAlarm(a);
		}
		idle();
		// Each first-stage alarm, once fired, is replaced by its repeating _2 action.
		assertEquals(set("START_2", "CLEAN_CACHE_2", "REFRESH_NOTIFICATION_2", "REFRESH_WIDGET_2"), armed());
	}

	private static Set<String> set(String... s) {
		return new HashSet<String>(Arrays.asList(s));
	}

	private static Object notification() {
		return shadowOf((NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE))
				.getNotification(R.drawable.ic_app_launcher);
	}

	@Test
	public void autoBoost() throws Exception {
		// With 600 MB free and automatic off, the job neither kills nor re-arms.
		memory(2048, 600);
		fire(P + "START_2");
		assertNull(killed());
		assertTrue(armed().isEmpty());
		set("automatic", true);
		// With automatic on, 620 MB free must skip the kill yet re-arm START_2 1800000 ms ahead,
		// within 1 s. 600 MB free then kills com.x.
		memory(2048, 620);
		fire(P + "START_2");
		assertNull(killed());
		assertEquals(set("START_2"), armed());
		assertEquals(1800000, mAlarms.peekNextScheduledAlarm().triggerAtTime - System.currentTimeMillis(), 1000);
		memory(2048, 600);
		fire(P + "START_2");
		assertEquals("com.x", killed());
		running(process("com.y", "Y", 11, 5000));
		// Raising threshould to "700" makes 650 MB free low enough to kill the new process com.y.
		prefs().edit().putString("threshould", "700").commit();
		memory(2048, 650);
		fire(P + "START_2");
		assertEquals("com.y", killed());
	}

	@Test
	public void chains() throws Exception {
		// com.c gets 4096 bytes of cache. The widget is created while 700 MB are free and keeps
		// showing that value until a refresh.
		install("com.c", "C", 4096);
		ShadowAppWidgetManager wm = shadowOf(AppWidgetManager.getInstance(app()));
		int w = wm.createWidget(RamBoosterWidget.class, R.layout.main_widget);
		String[][] c = { { "CLEAN_CACHE_2", "clean_cache_auto_key" }, { "REFRESH_WIDGET_2", "auto_refresh_widget" },
				{ "REFRESH_NOTIFICATION_2", "notificationBar" } };
		memory(2048, 900);
		// With each preference off, firing its job must not re-arm it and must leave cache, widget
		// text and notification unchanged, though 900 MB are now free.
		for (String[] x : c) {
			set(x[1], false);
			fire(P + x[0]);
			assertFalse(armed().contains(x[0]));
		}
		// The shadow package manager's static stats map is read by reflection to see cache sizes
		// directly.
		Map<String, PackageStats> stats = ReflectionHelpers.getStaticField(ShadowPackageManager.class, "packageStatsMap");
		assertEquals(4096, stats.get("com.c").cacheSize);
		assertEquals(Formatter.formatShortFileSize(app(), 700L * 1048576), ram(wm, w));
		assertNull(notification());
		// Turning each preference on and firing again re-arms the job. It must also empty com.c's
		// cache, show 900 MB on the widget and post the notification.
		for (String[] x : c) {
			set(x[1], true);
			fire(P + x[0]);
			assertTrue(armed().contains(x[0]));
		}
		assertEquals(0, stats.get("com.c").cacheSize);
		// Without CLEAR_APP_CACHE the cache job must show the app_cache_clear_fail toast.
		shadowOf(app()).denyPermissions(Manifest.permission.CLEAR_APP_CACHE);
		fire(P + "CLEAN_CACHE_2");
		assertEquals(app().getString(R.string.app_cache_clear_fail), ShadowToast.getTextOfLatestToast());
		assertEquals(Formatter.formatShortFileSize(app(), 900L * 1048576), ram(wm, w));
		assertNotNull(notification());
	}

	private static int indicator() {
		// The service keeps its indicator in the static field mCapturer; the resource the image
		// was created from shows which memory level is displayed.
		ImageView v = ReflectionHelpers.getStaticField(SystemViewService.class, "mCapturer");
		return shadowOf(v.getDrawable()).getCreatedFromResId();
	}

	@Test
	public void screenOffOn() throws Exception {
		set("notificationBar", true);
		// The screen-off boost delay is 5000 ms. The two refresh jobs are armed first, so screen
		// off has alarms to cancel.
		prefs().edit().putString("time_booster-when_screen_off", "5000").commit();
		for (String a : new String[] { "REFRESH_WIDGET", "REFRESH_NOTIFICATION" }) {
			fire(P + a);
		}
		SchedulerReceiver r = new SchedulerReceiver();
		r.onReceive(app(), new Intent(Intent.ACTION_SCREEN_OFF));
		// Screen off must cancel all alarms and send REMOVE_HANDLER to the indicator service.
		assertTrue(armed().isEmpty());
		Intent off = nextService();
		assertEquals(SystemViewService.REMOVE_HANDLER, off.getAction());
		// The delayed boost must not run at 4999 ms and must run at exactly 5000 ms.
		later(4999);
		assertNull(killed());
		later(1);
		assertEquals("com.x", killed());

		r.onReceive(app(), new Intent(Intent.ACTION_SCREEN_ON));
		idle();
		assertEquals(set("REFRESH_WIDGET_2", "REFRESH_NOTIFICATION_2"), armed());
		Intent on = nextService();
		assertEquals(SystemViewService.REFRESH_HANDLER, on.getAction());

		running(process("com.y", "Y", 11, 5000));
		// Screen on within the delay cancels the pending boost: after 5000 ms com.y is untouched
		// and the last kill is still com.x.
		r.onReceive(app(), new Intent(Intent.ACTION_SCREEN_OFF));
		r.onReceive(app(), new Intent(Intent.ACTION_SCREEN_ON));
		later(5000);
		assertEquals("com.x", killed());

		// the indicator's refresh loop stops with REMOVE_HANDLER and restarts with REFRESH_HANDLER
		memory(2048, 300);
		// The service is created at 300 MB free and shows memory_10. While the loop is stopped,
		// the rise to 1900 MB must not show. After REFRESH_HANDLER, the image must become
		// memory_70.
		ServiceController<SystemViewService> s = Robolectric.buildService(SystemViewService.class, off).create()
				.startCommand(0, 1);
		memory(2048, 1900);
		later(2000);
		assertEquals(R.drawable.memory_10, indicator());
		s.withIntent(on).startCommand(0, 2);
		later(2000);
		assertEquals(R.drawable.memory_70, indicator());
	}

	@Test
	public void appStart() {
		((RamBoosterApplication) app()).onCreate();
		idle();
		// With default preferences the application start arms only the widget refresh.
		assertEquals(set("REFRESH_WIDGET_2"), armed());
		ShadowAppWidgetManager wm = shadowOf(AppWidgetManager.getInstance(app()));
		int w = wm.createWidget(RamBoosterWidget.class, R.layout.main_widget);
		set("auto_refresh_widget", false);
		set("notificationBar", true);
		memory(2048, 900);
		((RamBoosterApplication) app()).onCreate();
		idle();
		// With widget refresh off and notificationBar on, start arms nothing, posts the
		// notification and hides the widget's RAM text.
		assertTrue(armed().isEmpty());
		assertNotNull(notification());
		assertEquals(View.GONE, wm.getViewFor(w).findViewById(R.id.textViewRam).getVisibility());
	}
}
