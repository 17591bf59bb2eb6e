/*
 * Settings screen that inflates the app's preference XML, shows each option's current choice as
 * its summary, and turns the user's changes into scheduler alarms, service starts or notification
 * updates. onCreate looks up every preference by key, registers this activity or one of two inner
 * listeners for changes, and fills in the first summaries. Change listeners run before a value is
 * stored and perform side effects. The shared-preferences callback runs after storage and
 * refreshes summaries from the stored entries. A pro check disables some options or hides the
 * upgrade entry, and the theme dialogs apply a new theme and then end the process.
 */
package pelrator.membooster;

import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.text.TextUtils;
import android.widget.Toast;

import com.mivavan.common.pref.MCStringPreference;

import pelrator.membooster.service.RamBoosterWidget;
import pelrator.membooster.service.SchedulerReceiver;
import pelrator.membooster.service.SystemViewService;
import pelrator.membooster.util.Intents;
import pelrator.membooster.util.LocaleUtil;
import pelrator.membooster.util.ThemeUtil;
import pelrator.membooster.util.Util;

/**
 * Acts as the click, pre-save change and post-save change listener for most preferences on the
 * screen. The key constants below must match the keys in R.xml.main_preference, because
 * findPreference returns null for unknown keys and onCreate dereferences each result without
 * checking.
 */
public class SettingActivity extends PreferenceActivity implements Preference.OnPreferenceClickListener,
	Preference.OnPreferenceChangeListener, SharedPreferences.OnSharedPreferenceChangeListener {
	public static final String FEEDBACK_NOTIFICATON_RAM = "feedback_sensor";

	public static final String NOTIFICATION_BAR = "notificationBar";

	public static final String REFRESH_NOTIFICATION_BAR = "refresh_notificationBar";

	public static final String AUTOMATIC = "automatic";

	public static final String REPORT = "report";

	public static final String SHOW_RAM_NOTIF = "show_notification_memory";

	public static final String TIME_ACTION_BOOSTING = "time_active_boosting";

	public static final String REFRESH = "refresh";

	public static final String LIST_NOTIFICATON_TIME_STAMP = "notification_time_stamp";

	public static final String LIST_NOTIFICATON_ON_GOING = "notification_ongoing";

	private static final int LOCATION_DIALOG = 0;

	private static final CharSequence LOCATION_NOTIFI = "location_notifi";

	/**
	 * Public key and action strings here are shared with other classes. Only some of the constants
	 * are read inside this class.
	 */
	public static final String ACTIVE_NOTIFICATION = "pelrator.membooster.action.BOOST";

	public static final String KEY_SET_ACTION_ONCLICK_APP = "key_action_onclick_app";

	public static final String KEY_SET_ACTION_LONGCLICK_APP = "key_action_longclick_app";

	public static final String KEY_SET_ACTION_CLICK_NOTIFICATION = "key_action_notification_onclick";

	public static final String OVERLAY_WIDGET_SIZE = "size_notification";

	public static final String RAM_NOTIF_FREQUENCY_KEY = "refresh_overlay_widget";

	public static final String HEIGHT = "location_height";

	public static final String WIDTH = "location_width";

	public static final String THRESHOULD = "threshould";

	public static final String FACEBOOK = "facebook";

	public static final String SHARE_IT = "share_it";

	public static final String REPORT_AUTOMATICALLY_KEY = "report_automatically";

	public static final String REPORT_OVERLAY_WIDGET_KEY = "report_widget_overlay";

	public static final String REPORT_WIDGET_KEY = "report_widget";

	public static final String REPORT_NOTIFICATION_KEY = "report_notification";

	public static final String DEFAULT_FEEDBACK_NOTIFICATON_RAM = "2000";

	private static final String CONFIG_TRANSPARENCY = "config_transparency";

	private static final int DIALOG_TRANSPARENCY = 1;

	public static final String TRANSPARENCY_ALPHA = "pelrator.membooster.config.transparency";

	public static final String ACTION_ONCLICK_KEY = "action_onclick_overlay_widget";

	public static final String ACTION_LONGCLICK_KEY = "action_longclick_overlay_widget";

	public static final String DEFAULT_VALUE = "300000";

	public static final String AUTO_REFRESH_WIDGET_KEY = "auto_refresh_widget";

	public static final String TIME_REFRESH_WIDGET_KEY = "time_refersh_widget";

	private static final String CONFIG_OVERLAY_WIDGET_KEY = "config_overlay_widget";

	private static final String CHANGE_THEME_KEY = "change_theme";

	public static final String AUTO_CHECKBOX_CLEAN_CACHE_KEY = "clean_cache_auto_key";

	public static final String AUTO_CLEAN_FREQUENCY_TIME_KEY = "time_frequency_auto_cache";

	public static final String DEFAULT_VALUE_TIME_CLEAN_CACHE = "86400000";

	public static final String AUTO_CLEAN_CACHE_REPORT_KEY = "report_clean_cache";

	public static final String HIDE_PROGREESBAR_KEY = "hide_progressbar_running_app";

	public static final String APP_IGNORE_WHEN_BOOSTER_KEY = "recent_application_is_run_not_kill";

	public static final String LIST_TIME_BOOSTER_WHEN_SCREEN_OFF_KEY = "time_booster-when_screen_off";

	public static final String AUTO_BOOST_WITH_SREEN_KEY = "action_booster_with_screen";

	private static final String USER_GUIDE_KEY = "user_guide";

	private static final String RATE_IT_KEY = "rate_it";

	/**
	 * Each field holds a preference looked up once in onCreate. The casts assume the element type
	 * declared for that key in the XML.
	 */
	private ListPreference mBoosterLevel;

	private Preference mUserGuidePref;

	private Preference mRateItPref;

	private Preference mShareItPref;

	private ListPreference mTimeInterval;

	private CheckBoxPreference mBoostAutomatic;

	private ListPreference mReport;

	private NotificationManager mNotificationManager;

	private CheckBoxPreference mNotificationBar;

	private CheckBoxPreference mShowRAMNotifi;

	private ListPreference mRefreshNotificationBar;

	private ListPreference mFeedBack;

	private CheckBoxPreference mAutoRefreshWidget;

	private EditTextPreference mRAMthreshould;

	public static final String AVERAGE_MEMORY = "level_memory";

	/**
	 * Both this field and mSharePreference hold the default SharedPreferences. This one carries
	 * the registration of onSharedPreferenceChanged.
	 */
	private SharedPreferences mPreference;

	SharedPreferences mSharePreference;

	private CheckBoxPreference mAutoCleanCache;

	private ListPreference mTimeAutoCleanCache;

	private ListPreference mReportWidget;

	private ListPreference mReportNotification;

	private ListPreference mReportOverlayWidget;

	private ListPreference mReportAutomatically;

	private Preference mFacebook;

	private ListPreference mSetActionOnclick;

	private ListPreference mSetActionLongclick;

	private ListPreference mShowRAMPrefView;

	private ListPreference mTimeRefreshWidget;

	private Preference mChangeTheme;

	private CheckBoxPreference mHideProgreesBar;

	private ListPreference mNotificationTimeStamp;

	private CheckBoxPreference mNotificationTimeOnGoing;

	private ListPreference mSetActionOnClickApp;

	private ListPreference mSetActionClickNotification;

	private ListPreference mSetActionLongClickApp;

	private ListPreference mReportCleanCache;

	private Preference mUpgradePref;

	private ListPreference mListTimeBoosterWhenScreenOff;

	private ListPreference mAppIgnoreWhenBooster;

	private CheckBoxPreference mAutoBoostWithSreen;

	private Preference mConfigOverlayWidget;

	/**
	 * Holds the activity itself, so the anonymous listeners and dialogs can reach it without
	 * SettingActivity.this.
	 */
	Context context = this;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Runs before the XML is inflated, and LocaleUtil.locale runs after, so the calls stay in
		// this order around addPreferencesFromResource.
		LocaleUtil.setLocale(this);

		// Must come before every findPreference call, since the preferences exist only once the
		// XML has been inflated.
		addPreferencesFromResource(R.xml.main_preference);

		LocaleUtil.locale(this);

		mNotificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		mBoostAutomatic = (CheckBoxPreference) findPreference(AUTOMATIC);
		mRAMthreshould = (EditTextPreference) findPreference(THRESHOULD);
		mTimeInterval = (ListPreference) findPreference(TIME_ACTION_BOOSTING);
		mReport = (ListPreference) findPreference(REPORT);
		mNotificationBar = (CheckBoxPreference) findPreference(NOTIFICATION_BAR);
		mRefreshNotificationBar = (ListPreference) findPreference(REFRESH_NOTIFICATION_BAR);
		mShowRAMNotifi = (CheckBoxPreference) findPreference(SHOW_RAM_NOTIF);
		mBoosterLevel = (ListPreference) findPreference(AVERAGE_MEMORY);
		mFeedBack = (ListPreference) findPreference(FEEDBACK_NOTIFICATON_RAM);

		mConfigOverlayWidget = findPreference(CONFIG_OVERLAY_WIDGET_KEY);
		// Clicks open the overlay widget configuration through onPreferenceClick.
		mConfigOverlayWidget.setOnPreferenceClickListener(this);

		// AUTO_REFRESH_WIDGET_KEY
		mAutoRefreshWidget = (CheckBoxPreference) findPreference(AUTO_REFRESH_WIDGET_KEY);

		// TIME_REFRESH_WIDGET_KEY
		mTimeRefreshWidget = (ListPreference) findPreference(TIME_REFRESH_WIDGET_KEY);

		// CHANGE_THEME_KEY
		mChangeTheme = findPreference(CHANGE_THEME_KEY);

		// HIDE_PROGREESBAR_KEY
		mHideProgreesBar = (CheckBoxPreference) findPreference(HIDE_PROGREESBAR_KEY);

		// LIST_NOTIFICATON_TIME_STAMP
		mNotificationTimeStamp = (ListPreference) findPreference(LIST_NOTIFICATON_TIME_STAMP);

		// LIST_NOTIFICATON_ON_GOING
		mNotificationTimeOnGoing = (CheckBoxPreference) findPreference(LIST_NOTIFICATON_ON_GOING);

		// KEY_SET_ACTION_ONCLICK_APP
		mSetActionOnClickApp = (ListPreference) findPreference(KEY_SET_ACTION_ONCLICK_APP);
		mSetActionLongClickApp = (ListPreference) findPreference(KEY_SET_ACTION_LONGCLICK_APP);
		mSetActionClickNotification = (ListPreference) findPreference(KEY_SET_ACTION_CLICK_NOTIFICATION);

		// KEY_SET_ACTION_CLICK_NOTIFICATION
		mSetActionClickNotification.setOnPreferenceChangeListener(this);
		// setEntry copies the entry label even when it is empty or null. The list preferences
		// below that use refreshReviewEntry keep their XML summary instead in that case.
		setEntry(mSetActionClickNotification, mSetActionClickNotification.getEntry());

		// KEY_SET_ACTION_LONGCLICK_APP
		mSetActionLongClickApp.setOnPreferenceChangeListener(this);
		// KEY_SET_ACTION_ONCLICK_APP
		mSetActionOnClickApp.setOnPreferenceChangeListener(this);

		setEntry(mSetActionOnClickApp, mSetActionOnClickApp.getEntry());
		setEntry(mSetActionLongClickApp, mSetActionLongClickApp.getEntry());

		// AUTO_REFRESH_WIDGET_KEY
		mAutoRefreshWidget.setOnPreferenceChangeListener(this);

		// TIME_REFRESH_WIDGET_KEY
		mTimeRefreshWidget.setOnPreferenceChangeListener(this);
		mTimeInterval.setOnPreferenceChangeListener(this);

		// HIDE_PROGREESBAR_KEY
		mHideProgreesBar.setOnPreferenceChangeListener(this);

		// Summaries here come from getEntry, the label for the currently stored value. Later
		// changes go through onSharedPreferenceChanged, which repeats the same call after the new
		// value is saved.
		refreshReviewEntry(mTimeRefreshWidget, mTimeRefreshWidget.getEntry());

		// CHANGE_THEME_KEY
		mChangeTheme.setOnPreferenceClickListener(this);
		// add Theme
		String key = new MCStringPreference(context, "pelrator.membooster.theme.key")
			.getValue("pelrator.membooster.theme.default");
		// Reads the stored theme key, falling back to the default key, and shows its label.
		// onThemeSelected repeats the same lookup after a theme change.
		setThemeSummary(ThemeUtil.getEntry(key, this));

		// These checkboxes use the Boolean listener below instead of this activity, because their
		// changes start or cancel alarms and services.
		mShowRAMNotifi.setOnPreferenceChangeListener(mAutomaticPrefChangeListener);
		mBoostAutomatic.setOnPreferenceChangeListener(mAutomaticPrefChangeListener);
		mNotificationBar.setOnPreferenceChangeListener(mAutomaticPrefChangeListener);
		// LIST_NOTIFICATON_TIME_STAMP
		mNotificationTimeStamp.setOnPreferenceChangeListener(this);
		// LIST_NOTIFICATON_ON_GOING
		mNotificationTimeOnGoing.setOnPreferenceClickListener(this);
		// LIST_NOTIFICATON_TIME_STAMP
		setEntry(mNotificationTimeStamp, mNotificationTimeStamp.getEntry());

		// Accepts only non-zero integers, see mDefineThreShouldPrefChangListener.
		mRAMthreshould.setOnPreferenceChangeListener(mDefineThreShouldPrefChangListener);
		mSharePreference = PreferenceManager.getDefaultSharedPreferences(this);
		// When no threshold is stored, the summary shows 30 percent of Util.readTotalRam, using
		// integer math with the multiply first. For example, a reading of 1843 gives 55290 / 100 =
		// 552, shown as "552MB". This is only the displayed default and is not written back to the
		// preferences.
		mRAMthreshould.setSummary(getString(R.string.ram_threshould, mSharePreference.getString(THRESHOULD, ""
			+ ((Util.readTotalRam(this) * 30) / 100)) + "MB"));

		mShowRAMPrefView = (ListPreference) findPreference(RAM_NOTIF_FREQUENCY_KEY);
		refreshReviewEntry(mShowRAMPrefView, mShowRAMPrefView.getEntry());
		mShowRAMPrefView.setOnPreferenceChangeListener(this);

		mPreference = PreferenceManager.getDefaultSharedPreferences(this);
		// From here on, every stored change to a listed key refreshes its summary in
		// onSharedPreferenceChanged.
		mPreference.registerOnSharedPreferenceChangeListener(this);
		refreshBoostInterval(mTimeInterval.getEntry());

		mBoosterLevel.setOnPreferenceChangeListener(this);
		String v = mBoosterLevel.getValue();
		// Stored level values map to fixed summary strings. A null or unknown value shows the same
		// text as "75".
		setBoostLevel(v);

		mFeedBack.setOnPreferenceChangeListener(this);
		refreshReviewEntry(mFeedBack, mFeedBack.getEntry());

		// USER_GUIDE_KEY
		mUserGuidePref = findPreference(USER_GUIDE_KEY);
		mUserGuidePref.setOnPreferenceClickListener(this);

		// RATE_IT_KEY
		mRateItPref = findPreference(RATE_IT_KEY);

		// SHARE_IT
		mShareItPref = findPreference(SHARE_IT);

		// FACEBOOK
		mFacebook = findPreference(FACEBOOK);

		// RATE_IT_KEY
		mRateItPref.setOnPreferenceClickListener(this);

		// SHARE_IT
		mShareItPref.setOnPreferenceClickListener(this);

		// FACEBOOK
		mFacebook.setOnPreferenceClickListener(this);

		// REPORT_AUTOMATICALLY_KEY
		mReportAutomatically = (ListPreference) findPreference(REPORT_AUTOMATICALLY_KEY);

		// REPORT_OVERLAY_WIDGET_KEY
		mReportOverlayWidget = (ListPreference) findPreference(REPORT_OVERLAY_WIDGET_KEY);

		// REPORT_WIDGET_KEY
		mReportWidget = (ListPreference) findPreference(REPORT_WIDGET_KEY);

		// REPORT_NOTIFICATION_KEY
		mReportNotification = (ListPreference) findPreference(REPORT_NOTIFICATION_KEY);

		refreshReviewEntry(mReport, mReport.getEntry());
		refreshReviewEntry(mReportAutomatically, mReportAutomatically.getEntry());
		refreshReviewEntry(mReportOverlayWidget, mReportOverlayWidget.getEntry());
		refreshReviewEntry(mReportWidget, mReportWidget.getEntry());
		refreshReviewEntry(mReportNotification, mReportNotification.getEntry());
		refreshReviewEntry(mRefreshNotificationBar, mRefreshNotificationBar.getEntry());

		mReport.setOnPreferenceChangeListener(this);
		mReportAutomatically.setOnPreferenceChangeListener(this);
		mReportOverlayWidget.setOnPreferenceChangeListener(this);
		mReportWidget.setOnPreferenceChangeListener(this);
		mReportNotification.setOnPreferenceChangeListener(this);
		// The report lists have no side effect in onPreferenceChange. They are registered so the
		// method returns true and the value gets stored.
		mRefreshNotificationBar.setOnPreferenceChangeListener(this);

		mSetActionOnclick = (ListPreference) findPreference(ACTION_ONCLICK_KEY);
		refreshReviewEntry(mSetActionOnclick, mSetActionOnclick.getEntry());

		mSetActionLongclick = (ListPreference) findPreference(ACTION_LONGCLICK_KEY);
		refreshReviewEntry(mSetActionLongclick, mSetActionLongclick.getEntry());
		mSetActionOnclick.setOnPreferenceChangeListener(this);
		mSetActionLongclick.setOnPreferenceChangeListener(this);

		// AUTO_CHECKBOX_CLEAN_CACHE_KEY
		mAutoCleanCache = (CheckBoxPreference) findPreference(AUTO_CHECKBOX_CLEAN_CACHE_KEY);
		// AUTO_CLEAN_FREQUENCY_TIME_KEY
		mTimeAutoCleanCache = (ListPreference) findPreference(AUTO_CLEAN_FREQUENCY_TIME_KEY);

		// AUTO_CLEAN_CACHE_REPORT_KEY
		mReportCleanCache = (ListPreference) findPreference(AUTO_CLEAN_CACHE_REPORT_KEY);

		// AUTO_BOOST_WITH_SREEN_KEY
		mAutoBoostWithSreen = (CheckBoxPreference) findPreference(AUTO_BOOST_WITH_SREEN_KEY);

		// AUTO_CHECKBOX_CLEAN_CACHE_KEY
		mAutoCleanCache.setOnPreferenceChangeListener(mAutomaticPrefChangeListener);

		// AUTO_CLEAN_FREQUENCY_TIME_KEY
		mTimeAutoCleanCache.setOnPreferenceChangeListener(this);

		// AUTO_CLEAN_CACHE_REPORT_KEY
		mReportCleanCache.setOnPreferenceChangeListener(this);

		// AUTO_BOOST_WITH_SREEN_KEY
		mAutoBoostWithSreen.setOnPreferenceChangeListener(mAutomaticPrefChangeListener);

		// UPGRADE

		mUpgradePref = findPreference("upgrade");
		mUpgradePref.setOnPreferenceClickListener(this);

		// Without pro, the click actions, automatic cache cleaning, automatic boosting and
		// notification-click options stay visible but cannot be changed. With pro, the upgrade
		// entry is removed from the screen whose key is "root".
		if (!RamBoosterApplication.hasPro(this)) {
			mSetActionOnclick.setEnabled(false);
			mSetActionLongclick.setEnabled(false);
			mAutoCleanCache.setEnabled(false);
			mSetActionOnClickApp.setEnabled(false);
			mSetActionLongClickApp.setEnabled(false);
			mBoostAutomatic.setEnabled(false);
			mSetActionClickNotification.setEnabled(false);
		} else {
			PreferenceScreen mRoot = (PreferenceScreen) findPreference("root");
			mRoot.removePreference(mUpgradePref);
		}
		// Only changes the summary when an entry exists. Otherwise the XML summary stays.
		cleanCacheInterval(mTimeAutoCleanCache.getEntry());
		refreshReviewEntry(mReportCleanCache, mReportCleanCache.getEntry());

		mListTimeBoosterWhenScreenOff = (ListPreference) findPreference(LIST_TIME_BOOSTER_WHEN_SCREEN_OFF_KEY);
		mAppIgnoreWhenBooster = (ListPreference) findPreference(APP_IGNORE_WHEN_BOOSTER_KEY);

		mListTimeBoosterWhenScreenOff.setOnPreferenceChangeListener(this);
		mAppIgnoreWhenBooster.setOnPreferenceChangeListener(this);

		// This list shows its choice in its title, through the number_app_not_kill_title format,
		// rather than in its summary.
		setTitle(mAppIgnoreWhenBooster, mAppIgnoreWhenBooster.getEntry());

		setEntry(mListTimeBoosterWhenScreenOff, mListTimeBoosterWhenScreenOff.getEntry());
	}

	/**
	 * An empty or null entry is replaced by R.string.time_default, so the interval summary always
	 * contains a value.
	 */
	private void refreshBoostInterval(CharSequence e) {
		if (TextUtils.isEmpty(e))
			e = getString(R.string.time_default);
		mTimeInterval.setSummary(getString(R.string.time_interval_default, e));

	}

	/**
	 * Unlike refreshBoostInterval, an empty entry leaves the current summary untouched.
	 */
	private void cleanCacheInterval(CharSequence e) {
		if (!TextUtils.isEmpty(e))
			mTimeAutoCleanCache.setSummary(getString(R.string.time_frequency_clean_cache, e));
	}

	/**
	 * Matches the clicked preference by identity against each stored field, in order, and always
	 * returns true so the click counts as handled. The user guide branch also finishes this
	 * activity after starting HelpActivity. The share branch sends plain text built from the app's
	 * package name through common_market_app_pattern, and lets the system choose the target.
	 */
	public boolean onPreferenceClick(Preference preference) {
		if (mUserGuidePref.equals(preference)) {
			Intents.startActivity(this, HelpActivity.class);
			finish();
		} else if (mRateItPref.equals(preference)) {
			Intents.startMarketAppActivity(SettingActivity.this, getPackageName());
		} else if (mUpgradePref.equals(preference)) {
			// Opens the store page of the package named by R.string.target_package, not this app's
			// own page as the rate branch does.
			Intents.startMarketAppActivity(SettingActivity.this, getString(R.string.target_package));
		} else if (mFacebook.equals(preference)) {
			Intents.openUrl(this, R.string.dev_facebook);
		} else if (mShareItPref.equals(preference)) {
			Intent mSend = new Intent(Intent.ACTION_SEND);
			mSend.setType("text/*");
			String mString = context.getString(R.string.common_market_app_pattern, context.getPackageName());
			mSend.putExtra(Intent.EXTRA_TEXT, mString);
			startActivity(mSend);
		} else if (mConfigOverlayWidget.equals(preference)) {
			Intents.startActivity(this, OverlayWidget.class);
		} else if (mChangeTheme.equals(preference)) {
			showTheme(context).show();
		} else if (mNotificationTimeOnGoing.equals(preference)) {
			Util.updateNotifMessage(context, 1);
		}
		return true;
	}

	/**
	 * Maps the stored level value to its summary. Only the exact strings "0", "40", "75", "100"
	 * and "120" are matched. Anything else, null included, falls back to the average_value_75
	 * text.
	 */
	private void setBoostLevel(String v) {
		if ("0".equals(v)) {
			mBoosterLevel.setSummary(R.string.average_value_0);
		} else if ("40".equals(v)) {
			mBoosterLevel.setSummary(R.string.average_value_50);
		} else if ("75".equals(v)) {
			mBoosterLevel.setSummary(R.string.average_value_75);
		} else if ("100".equals(v)) {
			mBoosterLevel.setSummary(R.string.average_value_100);
		} else if ("120".equals(v)) {
			mBoosterLevel.setSummary(R.string.average_value_125);
		} else {
			mBoosterLevel.setSummary(R.string.average_value_75);
		}
	}

	/**
	 * Maps the time stamp value to its summary. Only "2" to "5" have their own text. "1", null or
	 * any other value shows time_curent.
	 */
	private void setSummaryTimeStamp(String v) {
		if ("2".equals(v)) {
			mNotificationTimeStamp.setSummary(R.string.time_plus_1year);
		} else if ("3".equals(v)) {
			mNotificationTimeStamp.setSummary(R.string.time_minus_1year);
		} else if ("4".equals(v)) {
			mNotificationTimeStamp.setSummary(R.string.time_min_value);
		} else if ("5".equals(v)) {
			mNotificationTimeStamp.setSummary(R.string.time_max_value);
		} else {
			mNotificationTimeStamp.setSummary(R.string.time_curent);
		}
	}

	/**
	 * Shared by the app click and long-click lists. Values "1" to "5" each pick an action text,
	 * and any other value, null included, shows the show-dialog text.
	 */
	private void setSummaryClick(String v, ListPreference listPreference) {
		if ("1".equals(v)) {
			listPreference.setSummary(R.string.action_detail);
		} else if ("2".equals(v)) {
			listPreference.setSummary(R.string.action_add_or_remove_whitelist);
		} else if ("3".equals(v)) {
			listPreference.setSummary(R.string.action_launch);
		} else if ("4".equals(v)) {
			listPreference.setSummary(R.string.action_kill);
		} else if ("5".equals(v)) {
			listPreference.setSummary(R.string.action_uninstall);
		} else {
			listPreference.setSummary(R.string.action_show_dialog_action);
		}
	}

	/**
	 * Serves only checkbox preferences: newValue is cast to Boolean and unboxed, so a non-Boolean
	 * value would throw. The listener always returns true, so every toggle is stored after its
	 * side effect runs.
	 */
	private final Preference.OnPreferenceChangeListener mAutomaticPrefChangeListener = new Preference.OnPreferenceChangeListener() {

		public boolean onPreferenceChange(Preference preference, Object newValue) {
			Boolean newValueBoolean = (Boolean) newValue;
			if (preference.getKey().equals(AUTOMATIC)) {
				if (newValueBoolean) {
					// Turning automatic boosting off cancels both START and START_2. Turning it on
					// schedules only START.
					SchedulerReceiver.broadcast(getApplicationContext(), "pelrator.membooster.action.START");
				} else {
					SchedulerReceiver.removeBroadcastRefresh(getApplicationContext(), "pelrator.membooster.action.START");
					SchedulerReceiver.removeBroadcastRefresh(getApplicationContext(), "pelrator.membooster.action.START_2");
				}
			}
			// Update notification when the notification bar option is toggled
			else if (preference.getKey().equals(NOTIFICATION_BAR)) {
				if (newValueBoolean) {
					// Shows the bar notification at once and reschedules both refresh alarms.
					// Turning the option off cancels both alarms and removes the notification that
					// uses the launcher icon's resource id as its notification id.
					Util.showNotificationBar(context);
					Util.updateTimeRefreshAlarm(context, "pelrator.membooster.action.REFRESH_NOTIFICATION",
						"pelrator.membooster.action.REFRESH_NOTIFICATION_2");
				} else {
					SchedulerReceiver.removeBroadcastRefresh(context, "pelrator.membooster.action.REFRESH_NOTIFICATION");
					SchedulerReceiver.removeBroadcastRefresh(context, "pelrator.membooster.action.REFRESH_NOTIFICATION_2");
					if (mNotificationManager != null) {
						mNotificationManager.cancel(R.drawable.ic_app_launcher);
					}
				}
			}
			// REFRESH OPTIONS ON MANN SCREEN
			else if (preference.getKey().equals(REFRESH)) {

			}
			// turn of or turn on memory seting for the overlay wiget

			else if (preference.getKey().equals(SHOW_RAM_NOTIF)) {
				// The overlay and screen-based boosting share SystemViewService, and each reads
				// the other's stored flag, defaulting to true. When screen boosting is off, this
				// option starts or stops the service directly. When it is on, the service keeps
				// running and only receives update_view or remove_view.
				if (newValueBoolean) {
					if (!Util.getPreferenceBoolean(context, AUTO_BOOST_WITH_SREEN_KEY, true)) {
						startService(new Intent(context, SystemViewService.class));
					} else {
						startService(new Intent("pelrator.membooster.update_view").setPackage(getPackageName()));
					}

				} else {
					if (Util.getPreferenceBoolean(context, AUTO_BOOST_WITH_SREEN_KEY, true)) {
						startService(new Intent("pelrator.membooster.remove_view").setPackage(getPackageName()));
					} else {
						stopService(new Intent(context, SystemViewService.class));
					}
				}
			} else if (preference.getKey().equals(AUTO_CHECKBOX_CLEAN_CACHE_KEY)) {
				if (newValueBoolean) {
					SchedulerReceiver.broadcast(context, "pelrator.membooster.action.CLEAN_CACHE");
				} else {
					SchedulerReceiver.removeBroadcastRefresh(context, "pelrator.membooster.action.CLEAN_CACHE");
					SchedulerReceiver.removeBroadcastRefresh(context, "pelrator.membooster.action.CLEAN_CACHE_2");
				}
			} else if (preference.getKey().equals(AUTO_BOOST_WITH_SREEN_KEY)) {
				if (newValueBoolean) {
					// Screen boosting starts or stops the service only while the RAM overlay is
					// stored as off. When the overlay is on, the service is already needed for it
					// and is left running.
					if (!Util.getPreferenceBoolean(context, SHOW_RAM_NOTIF, true)) {
						startService(new Intent(context, SystemViewService.class));
					}
				} else {
					if (!Util.getPreferenceBoolean(context, SHOW_RAM_NOTIF, true)) {
						stopService(new Intent(context, SystemViewService.class));
					}
				}
			}

			return true;
		}
	};

	// SetSummary for EditText
	private final Preference.OnPreferenceChangeListener mDefineThreShouldPrefChangListener = new Preference.OnPreferenceChangeListener() {
		// Returns true, letting the value be stored, only for a non-zero integer, and sets the
		// summary to that number plus "MB". For example, "512" gives "512MB". Text that parseInt
		// rejects, including an empty string, shows a toast and is refused. Zero is refused
		// without a toast. Any other key is refused as well.
		public boolean onPreferenceChange(Preference preference, Object newValue) {
			String threshold = (String) newValue;
			if (preference.getKey().equals(THRESHOULD)) {

				try {
					int thrValue = Integer.parseInt(threshold);
					if (thrValue != 0) {
						mRAMthreshould.setSummary(getString(R.string.ram_threshould, threshold + "MB"));
						return true;
					}
				} catch (Exception e) {
					Toast.makeText(context, getString(R.string.value_null), Toast.LENGTH_LONG).show();
					return false;
				}
			}
			return false;
		}
	};

	/**
	 * Runs before the new value is stored, so entries read here still reflect the old value.
	 * Summaries for most keys are updated later in onSharedPreferenceChanged. Keys with empty
	 * branches only get stored, because the method always returns true.
	 */
	public boolean onPreferenceChange(Preference preference, Object newValue) {
		if (mBoosterLevel.equals(preference)) {
			String v = newValue.toString();
			setBoostLevel(v);
		} else if (preference.getKey().equals(REPORT)) {

		} else if (preference.getKey().equals(OVERLAY_WIDGET_SIZE)) {
			// The overlay size and the overlay click and long-click actions all send the same
			// update_view request to the app's own service.
			Intent intent = new Intent("pelrator.membooster.update_view").setPackage(getPackageName());
			startService(intent);
		} else if (preference.getKey().equals(FEEDBACK_NOTIFICATON_RAM)) {

		} else if (preference.getKey().equals(TIME_REFRESH_WIDGET_KEY)) {
			// Each interval change reschedules its pair of alarm actions through
			// Util.updateTimeRefreshAlarm.
			Util.updateTimeRefreshAlarm(this, "pelrator.membooster.action.REFRESH_WIDGET",
				"pelrator.membooster.action.REFRESH_WIDGET_2");
		} else if (preference.getKey().equals(REPORT_AUTOMATICALLY_KEY) || preference.getKey().equals(REPORT_OVERLAY_WIDGET_KEY)
			|| preference.getKey().equals(REPORT_WIDGET_KEY) || preference.getKey().equals(REPORT_NOTIFICATION_KEY)) {

		} else if (preference.getKey().equals(REFRESH_NOTIFICATION_BAR)) {
			Util.updateTimeRefreshAlarm(this, "pelrator.membooster.action.REFRESH_NOTIFICATION",
				"pelrator.membooster.action.REFRESH_NOTIFICATION_2");
		} else if (preference.getKey().equals(ACTION_ONCLICK_KEY)) {
			Intent intent = new Intent("pelrator.membooster.update_view").setPackage(getPackageName());
			startService(intent);
		} else if (preference.getKey().equals(ACTION_LONGCLICK_KEY)) {
			Intent intent = new Intent("pelrator.membooster.update_view").setPackage(getPackageName());
			startService(intent);
		} else if (preference.getKey().equals(AUTO_CLEAN_FREQUENCY_TIME_KEY)) {
			Util.updateTimeRefreshAlarm(context, "pelrator.membooster.action.CLEAN_CACHE",
				"pelrator.membooster.action.CLEAN_CACHE_2");
		} else if (preference.getKey().equals(AUTO_CLEAN_CACHE_REPORT_KEY)) {

		} else if (preference.getKey().equals(TIME_ACTION_BOOSTING)) {
			Util.updateTimeRefreshAlarm(context, "pelrator.membooster.action.START",
				"pelrator.membooster.action.START_2");
		} else if (preference.getKey().equals(RAM_NOTIF_FREQUENCY_KEY)) {
			startService(new Intent("pelrator.membooster.REFRESH_HANDLER").setPackage(getPackageName()));
		} else if (preference.getKey().equals(APP_IGNORE_WHEN_BOOSTER_KEY)) {

		} else if (preference.getKey().equals(LIST_TIME_BOOSTER_WHEN_SCREEN_OFF_KEY)) {

		} else if (preference.getKey().equals(HIDE_PROGREESBAR_KEY)) {

		} else if (preference.getKey().equals(LIST_NOTIFICATON_TIME_STAMP)) {
			// The time stamp summary is built from the raw new value here, because
			// onSharedPreferenceChanged has no branch for this key. The same goes for the two app
			// click lists below.
			setSummaryTimeStamp(newValue.toString());
			Util.updateNotifMessageNow(context, newValue.toString());
		} else if (preference.getKey().equals(KEY_SET_ACTION_ONCLICK_APP)) {
			setSummaryClick(newValue.toString(), mSetActionOnClickApp);
		} else if (preference.getKey().equals(KEY_SET_ACTION_LONGCLICK_APP)) {
			setSummaryClick(newValue.toString(), mSetActionLongClickApp);
		} else if (mAutoRefreshWidget.equals(preference)) {
			// The checkbox value is unboxed as a Boolean. The widget info is refreshed before the
			// widget is switched on or off.
			boolean isCheck = (Boolean) newValue;
			RamBoosterWidget.updateWidgetInfo(context);
			RamBoosterApplication.activateWidget(context, isCheck);
		}

		return true;
	}

	/**
	 * Runs after a change is stored, so getEntry now returns the label for the new value. Keys
	 * without a branch here have their summary set in onPreferenceChange or nowhere.
	 */
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
		if (TIME_ACTION_BOOSTING.equals(key)) {
			refreshBoostInterval(mTimeInterval.getEntry());
		} else if (RAM_NOTIF_FREQUENCY_KEY.equals(key)) {
			refreshReviewEntry(mShowRAMPrefView, mShowRAMPrefView.getEntry());
		} else if (FEEDBACK_NOTIFICATON_RAM.equals(key)) {
			refreshReviewEntry(mFeedBack, mFeedBack.getEntry());
		} else if (TIME_REFRESH_WIDGET_KEY.equals(key)) {
			refreshReviewEntry(mTimeRefreshWidget, mTimeRefreshWidget.getEntry());
		} else if (REPORT.equals(key)) {
			refreshReviewEntry(mReport, mReport.getEntry());
		} else if (REPORT_AUTOMATICALLY_KEY.equals(key)) {
			refreshReviewEntry(mReportAutomatically, mReportAutomatically.getEntry());
		} else if (REPORT_OVERLAY_WIDGET_KEY.equals(key)) {
			refreshReviewEntry(mReportOverlayWidget, mReportOverlayWidget.getEntry());
		} else if (REPORT_WIDGET_KEY.equals(key)) {
			refreshReviewEntry(mReportWidget, mReportWidget.getEntry());
		} else if (REPORT_NOTIFICATION_KEY.equals(key)) {
			refreshReviewEntry(mReportNotification, mReportNotification.getEntry());
		} else if (REFRESH_NOTIFICATION_BAR.equals(key)) {
			refreshReviewEntry(mRefreshNotificationBar, mRefreshNotificationBar.getEntry());
		} else if (ACTION_ONCLICK_KEY.equals(key)) {
			refreshReviewEntry(mSetActionOnclick, mSetActionOnclick.getEntry());
		} else if (ACTION_LONGCLICK_KEY.equals(key)) {
			refreshReviewEntry(mSetActionLongclick, mSetActionLongclick.getEntry());
		} else if (AUTO_CLEAN_FREQUENCY_TIME_KEY.equals(key)) {
			cleanCacheInterval(mTimeAutoCleanCache.getEntry());
		} else if (AUTO_CLEAN_CACHE_REPORT_KEY.equals(key)) {
			refreshReviewEntry(mReportCleanCache, mReportCleanCache.getEntry());
		} else if (APP_IGNORE_WHEN_BOOSTER_KEY.equals(key)) {
			setTitle(mAppIgnoreWhenBooster, mAppIgnoreWhenBooster.getEntry());
		} else if (LIST_TIME_BOOSTER_WHEN_SCREEN_OFF_KEY.equals(key)) {
			setEntry(mListTimeBoosterWhenScreenOff, mListTimeBoosterWhenScreenOff.getEntry());
		} else if (KEY_SET_ACTION_CLICK_NOTIFICATION.equals(key)) {
			setEntry(mSetActionClickNotification, mSetActionClickNotification.getEntry());
		}

	}

	/**
	 * Leaves the existing summary in place when the label is empty or null, so an unset list keeps
	 * its XML text.
	 */
	private void refreshReviewEntry(ListPreference e, CharSequence s) {
		if (!TextUtils.isEmpty(s))
			e.setSummary(s);
	}

	private void setEntry(ListPreference e, CharSequence s) {
		e.setSummary(s);
	}

	private void setTitle(ListPreference e, CharSequence s) {
		e.setTitle(getString(R.string.number_app_not_kill_title, s));
	}

	private void setThemeSummary(String s) {
		mChangeTheme.setSummary(s);
	}

	/**
	 * Builds, but does not show, a single-choice theme list with the stored theme preselected
	 * through ThemeUtil.getItemTheme. Picking an item always closes the list. Without pro only a
	 * toast follows. With pro a confirmation dialog for that item is shown.
	 */
	private AlertDialog.Builder showTheme(final Context context) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context).setTitle(context.getString(R.string.change_theme_title)).setIcon(
			R.drawable.ic_app_launcher).setSingleChoiceItems(ThemeUtil.getAdapter(context), ThemeUtil
			.getItemTheme(new MCStringPreference(context, "pelrator.membooster.theme.key")
				.getValue("pelrator.membooster.theme.default")), new DialogInterface.OnClickListener() {

			public void onClick(DialogInterface dialog, int item) {
				if (RamBoosterApplication.hasPro(context)) {
					dialog.dismiss();
					resetTheme(context, item).show();
				} else {
					dialog.dismiss();
					Toast.makeText(getApplicationContext(), R.string.messase_buy_pro, Toast.LENGTH_SHORT).show();
				}
			}
		});

		return builder;
	}

	/**
	 * The OK button sits in the negative slot and Cancel in the neutral slot. On OK the theme is
	 * saved, the activity finishes and the process kills itself, so no code after killProcess
	 * runs, and the next launch starts a fresh process.
	 */
	private AlertDialog.Builder resetTheme(final Context context, final int item) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context).setTitle(context.getString(R.string.change_theme_title)).setIcon(
			R.drawable.ic_app_launcher).setMessage(context.getString(R.string.change_theme_message)).setNegativeButton(
			android.R.string.ok, new DialogInterface.OnClickListener() {

				public void onClick(DialogInterface dialog, int which) {
					onThemeSelected(item);
					finish();
					android.os.Process.killProcess(android.os.Process.myPid());
				}

			}).setNeutralButton(android.R.string.cancel, new DialogInterface.OnClickListener() {

			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		return builder;
	}

	/**
	 * Repeats the pro check. Item 0 is allowed without pro, while any higher item only shows a
	 * warning. After saving, the stored key is read back so the summary shows the label that was
	 * actually stored.
	 */
	protected void onThemeSelected(int item) {
		if (!RamBoosterApplication.hasPro(this) && item > 0) {
			Toast.makeText(this, R.string.theme_pro_warning, Toast.LENGTH_LONG).show();
		} else {
			ThemeUtil.setItemTheme(item, context);
			String key = new MCStringPreference(context, "pelrator.membooster.theme.key")
				.getValue("pelrator.membooster.theme.default");
			setThemeSummary(ThemeUtil.getEntry(key, context));

		}

	}

}
