/*
 * Calls SettingActivity's preference handlers directly and checks what each change reaches:
 * preference summaries, job alarms, the notification, SystemViewService commands and the screens
 * opened by link preferences. The change helper calls the listener and saves the value only when
 * the listener accepts it, as a real dialog or checkbox does, then idles. The started helper
 * checks that each service intent names this package explicitly. The alarms helper gives the time
 * left on each alarm, keyed by short action name.
 */
package pelrator.membooster;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.text.TextUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.HashMap;
import java.util.Map;

import pelrator.membooster.service.SystemViewService;
import pelrator.membooster.util.ThemeUtil;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static pelrator.membooster.TestSupport.*;

@RunWith(RobolectricTestRunner.class)
public class SettingTest {
	/**
	 * This prefix is stripped from alarm actions so alarms can be looked up by short name.
	 */
	private static final String A = "pelrator.membooster.action.";
	private SettingActivity a;

	@Before
	public void setUp() {
		newProcess();
		memory(1000, 900);
		a = Robolectric.buildActivity(SettingActivity.class).setup().get();
		idle();
	}

	/** Changes a preference as its dialog or checkbox does: the listener first, saved if accepted. */
	private boolean change(String key, Object v) {
		Preference p = a.findPreference(key);
		// If the listener refuses, nothing is saved, so the old value stays in place.
		boolean ok = p.getOnPreferenceChangeListener().onPreferenceChange(p, v);
		if (ok && p instanceof CheckBoxPreference) {
			((CheckBoxPreference) p).setChecked((Boolean) v);
		} else if (ok && p instanceof ListPreference) {
			((ListPreference) p).setValue((String) v);
		}
		// Idles so broadcasts, service starts and alarm changes made by the listener have run
		// before the caller checks them.
		idle();
		return ok;
	}

	private void click(String key) {
		Preference p = a.findPreference(key);
		// Calls the click listener directly, bypassing the preference screen's own click handling.
		p.getOnPreferenceClickListener().onPreferenceClick(p);
	}

	/** Scheduled alarm actions with the ms left until each. */
	private Map<String, Long> alarms() {
		Map<String, Long> m = new HashMap<String, Long>();
		AlarmManager am = (AlarmManager) app().getSystemService(Context.ALARM_SERVICE);
		for (ShadowAlarmManager.ScheduledAlarm s : shadowOf(am).getScheduledAlarms()) {
			// Time left is measured against the clock when the map is built, so it shrinks with
			// every millisecond since the alarm was set.
			m.put(shadowOf(s.operation).getSavedIntent().getAction().replace(A, ""),
					s.triggerAtTime - System.currentTimeMillis());
		}
		return m;
	}

	private Intent started(String action) {
		Intent i = shadowOf(app()).getNextStartedService();
		// Also requires the explicit package, so an implicit service intent fails here.
		assertEquals(action, i.getAction());
		assertEquals(app().getPackageName(), i.getPackage());
		return i;
	}

	@Test
	public void summariesAndThreshold() {
		for (String k : ("level_memory threshould time_active_boosting time_booster-when_screen_off report "
				+ "report_automatically key_action_onclick_app key_action_longclick_app time_frequency_auto_cache "
				+ "report_clean_cache refresh_overlay_widget action_onclick_overlay_widget "
				+ "action_longclick_overlay_widget report_widget_overlay feedback_sensor time_refersh_widget "
				+ "report_widget refresh_notificationBar notification_time_stamp key_action_notification_onclick "
				+ "report_notification change_theme").split(" ")) {
			// Every listed preference must show a non-empty summary once the screen is set up.
			assertFalse(k, TextUtils.isEmpty(a.findPreference(k).getSummary()));
		}
		Preference t = a.findPreference("threshould");
		// The default summary mentions 300MB. "500" is accepted, while "0" and "abc" are refused
		// with the value_null toast, and the summary keeps 500MB.
		assertTrue(t.getSummary().toString().contains("300MB"));
		assertTrue(change("threshould", "500"));
		assertFalse(change("threshould", "0"));
		assertFalse(change("threshould", "abc"));
		assertEquals(a.getString(R.string.value_null), ShadowToast.getTextOfLatestToast());
		assertTrue(t.getSummary().toString().contains("500MB"));
	}

	@Test
	public void togglesAndIntervals() {
		NotificationManager nm = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
		// Pairs of toggle key and alarm action: switching on must arm the alarm and switching off
		// must cancel it.
		String[] toggles = { "automatic", "START_2", "clean_cache_auto_key", "CLEAN_CACHE_2", "notificationBar",
				"REFRESH_NOTIFICATION_2" };
		for (int i = 0; i < toggles.length; i += 2) {
			change(toggles[i], true);
			assertTrue(toggles[i], alarms().containsKey(toggles[i + 1]));
			change(toggles[i], false);
			assertFalse(toggles[i], alarms().containsKey(toggles[i + 1]));
		}
		change("notificationBar", true);
		assertNotNull(shadowOf(nm).getNotification(R.drawable.ic_app_launcher));
		change("notificationBar", false);
		assertNull(shadowOf(nm).getNotification(R.drawable.ic_app_launcher));

		// Triples of interval key, alarm action and new value. Values are in ms except
		// time_active_boosting, whose value is in seconds, so "900" means 900000 ms (the i == 9
		// case).
		String[] intervals = { "time_refersh_widget", "REFRESH_WIDGET_2", "60000", "refresh_notificationBar",
				"REFRESH_NOTIFICATION_2", "900000", "time_frequency_auto_cache", "CLEAN_CACHE_2", "3600000",
				"time_active_boosting", "START_2", "900" };
		for (int i = 0; i < intervals.length; i += 3) {
			change(intervals[i], intervals[i + 2]);
			long ms = Long.parseLong(intervals[i + 2]) * (i == 9 ? 1000 : 1);
			long left = alarms().get(intervals[i + 1]);
			// Time left must lie in the minute up to the interval, so a value of 60000 allows any
			// left time in (0, 60000].
			assertTrue(intervals[i] + " " + left, left <= ms && left > ms - 60000);
		}

		// Started services from earlier changes are cleared, so the next started service must come
		// from the screen-boost toggle.
		change("show_notification_memory", false);
		shadowOf(app()).clearStartedServices();
		// Turning action_booster_with_screen on starts SystemViewService, and turning it off stops
		// it.
		change("action_booster_with_screen", true);
		assertEquals(SystemViewService.class.getName(),
				shadowOf(app()).getNextStartedService().getComponent().getClassName());
		change("action_booster_with_screen", false);
		assertEquals(SystemViewService.class.getName(),
				shadowOf(app()).getNextStoppedService().getComponent().getClassName());
	}

	@Test
	public void overlaySettingsReachService() {
		// The overlay service is created first so there is an overlay to replace.
		ServiceController<SystemViewService> s = Robolectric.buildService(SystemViewService.class).create();
		// size_notification is built as a fresh Preference with that key and handed straight to
		// onPreferenceChange.
		Preference size = new Preference(a);
		size.setKey("size_notification");
		Preference[] updates = { size, a.findPreference("action_onclick_overlay_widget"),
				a.findPreference("action_longclick_overlay_widget") };
		for (Preference p : updates) {
			Object old = overlays().get(0);
			a.onPreferenceChange(p, "1");
			// Each change must send UPDATE_VIEW, and delivering it must replace the overlay with a
			// new view rather than add a second one.
			s.withIntent(started(SystemViewService.UPDATE_VIEW)).startCommand(0, 1);
			assertEquals(1, overlays().size());
			assertNotSame(old, overlays().get(0));
		}
		change("show_notification_memory", false);
		// Disabling the overlay sends REMOVE_VIEW, which removes the view. Enabling it again sends
		// UPDATE_VIEW, and the new view shows memory_70 for 900 of 1000 MB free.
		s.withIntent(started(SystemViewService.REMOVE_VIEW)).startCommand(0, 1);
		assertTrue(overlays().isEmpty());
		change("show_notification_memory", true);
		s.withIntent(started(SystemViewService.UPDATE_VIEW)).startCommand(0, 1);
		assertEquals(R.drawable.memory_70, imageOf(overlays().get(0)));

		// A 60000 ms refresh sends REFRESH_HANDLER. Memory drops to 100 MB after the first second,
		// and the image must show memory_10 once the next 60 s have run.
		change("refresh_overlay_widget", "60000");
		s.withIntent(started(SystemViewService.REFRESH_HANDLER)).startCommand(0, 1);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		memory(1000, 100);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
		assertEquals(R.drawable.memory_10, imageOf(overlays().get(0)));
	}

	@Test
	public void themeIsProOnly() {
		click("change_theme");
		// Item 2 of the theme dialog is refused in this app: it shows a buy-pro toast, saves no
		// THEME_KEY and keeps the default memory_10 image.
		shadowOf((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
		assertEquals(a.getString(R.string.messase_buy_pro), ShadowToast.getTextOfLatestToast());
		assertFalse(prefs().contains(ThemeUtil.THEME_KEY));
		assertEquals(R.drawable.memory_10, ThemeUtil.getImage(app())[0]);

		// setItemTheme bypasses the dialog, and the green theme must switch the gauge images, the
		// title bar and the main background.
		ThemeUtil.setItemTheme(ThemeUtil.GREEN, app());
		assertEquals(R.drawable.memory_green_10, ThemeUtil.getImage(app())[0]);
		assertEquals(R.drawable.background_title_bar_green, ThemeUtil.getBackGroupTitleBar(app()));
		assertEquals(R.drawable.app_background_green,
				shadowOf(ThemeUtil.getBackGroupMain(app())).getCreatedFromResId());
	}

	@Test
	public void linksOpenTargets() {
		// Pairs of preference key and the link its VIEW intent must carry.
		String[] links = { "rate_it", "market://details?id=pelrator.membooster", "upgrade",
				"market://details?id=pelrator.memboosterpro", "facebook", a.getString(R.string.dev_facebook) };
		for (int i = 0; i < links.length; i += 2) {
			click(links[i]);
			Intent next = shadowOf(a).getNextStartedActivity();
			assertEquals(Intent.ACTION_VIEW, next.getAction());
			assertEquals(links[i + 1], next.getDataString());
		}
		click("share_it");
		assertEquals(Intent.ACTION_SEND, shadowOf(a).getNextStartedActivity().getAction());
		click("config_overlay_widget");
		assertEquals(OverlayWidget.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		click("user_guide");
		assertEquals(HelpActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		// Opening the user guide also finishes the settings screen.
		assertTrue(a.isFinishing());
	}
}
