/*
 * Drives periodic memory boosting, cache cleaning and widget and notification refreshes by
 * chaining one-shot alarms back to this receiver. Each feature has two actions. The plain action
 * only schedules its "_2" partner after the period read from preferences. The "_2" handler re-arms
 * itself only while the feature's preference is still on, so turning a feature off ends its chain
 * at the next firing. Boot completion starts the chains and the overlay service. Screen-off
 * cancels the refresh alarms and posts a delayed boost, and screen-on restarts the refreshes and
 * drops that pending boost.
 */
package pelrator.membooster.service;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.widget.Toast;

import com.mivavan.common.pref.MCBooleanPreference;

import pelrator.membooster.R;
import pelrator.membooster.RamBoosterApplication;
import pelrator.membooster.RunningAppActivity;
import pelrator.membooster.util.Util;

import java.util.Calendar;

public class SchedulerReceiver extends BroadcastReceiver {
    /**
     * Actions without the "_2" suffix only schedule their partner; the "_2" actions do the work
     * and schedule themselves again.
     */
    public static final String ACTION_START = "pelrator.membooster.action.START";
    public static final String ACTION_AUTO_CLEAR_CACHE = "pelrator.membooster.action.CLEAN_CACHE";
    public static final String ACTION_REFRESH_WIDGET = "pelrator.membooster.action.REFRESH_WIDGET";
    public static final String ACTION_REFRESH_NOTIFICATION = "pelrator.membooster.action.REFRESH_NOTIFICATION";
    public static final String ACTION_START_2 = "pelrator.membooster.action.START_2";
    public static final String ACTION_AUTO_CLEAR_CACHE_2 = "pelrator.membooster.action.CLEAN_CACHE_2";
    public static final String ACTION_REFRESH_WIDGET_2 = "pelrator.membooster.action.REFRESH_WIDGET_2";
    public static final String ACTION_REFRESH_NOTIFICATION_2 = "pelrator.membooster.action.REFRESH_NOTIFICATION_2";
    /**
     * These two actions are not scheduled here; onReceive handles them as soon as they arrive.
     */
    public static final String BOOST_BY_WIDGET = "pelrator.membooster.action.BOOSTER_BY_WIDGET";
    public static final String SHOW_RUNNING_APP = "pelrator.membooster.action.SHOW_RUNNING_APP_BY_WIDGET";
    /**
     * Set on every onReceive and read later by mDelayTimeTask, so the delayed boost runs with the
     * context of the last broadcast this instance received.
     */
    Context mContext;
    ActivityManager mActivityManager;
    ActivityManager.MemoryInfo mMemoryInfo;
    NotificationManager mNotificationManager;
    /**
     * Created only on screen-off and null before that; screen-on on the same instance clears its
     * pending boost.
     */
    private Handler mHandler;

    /**
     * Sends an explicit intent to this class, so the action reaches onReceive without any intent
     * filter.
     */
    public static void broadcast(Context context, String action) {
        Intent intent = new Intent(context, SchedulerReceiver.class);
        intent.setAction(action);
        context.sendBroadcast(intent);
    }

    /**
     * Builds the same intent and request code 0 that repeatAlarm uses, so the matching
     * PendingIntent is found and only the alarm for this exact action is cancelled.
     */
    public static void removeBroadcastRefresh(Context mContext, String action) {
        AlarmManager am = (AlarmManager) mContext.getSystemService(Context.ALARM_SERVICE);
        Intent i = new Intent(mContext, SchedulerReceiver.class);
        i.setAction(action);
        PendingIntent pi = PendingIntent.getBroadcast(mContext, 0, i, 0);
        am.cancel(pi);
    }

    // boost after the screen-off delay
    private Runnable mDelayTimeTask = new Runnable() {
        @Override
        public void run() {
            // Failures are only printed, because this runs later on the handler's thread after
            // onReceive has returned, and nothing else would catch them.
            try {
                Util.killProcess(mContext, 5);//task killer
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
    };

    @Override
    public void onReceive(Context context, Intent intent) {
        mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        String action = intent.getAction();
        // Kept for mDelayTimeTask, which has no context of its own.
        mContext = context;

        if (Intent.ACTION_BOOT_COMPLETED.equals(action)) {// action boot complete
            handleBootCompleted(context);

        } else if (ACTION_START.equals(action)) {// action start
            // This preference is in seconds, hence the multiply by 1000: the default "1800" gives
            // 1,800,000 ms, or 30 minutes. The other periods are stored in milliseconds, so
            // "300000" is 5 minutes and "86400000" is 24 hours. A non-numeric value makes parseInt
            // throw.
            repeatAlarm(context, Integer.parseInt(Util.getPreferenceString(context, "time_active_boosting", "1800")) * 1000, ACTION_START_2);

        } else if (ACTION_START_2.equals(action)) {
            handleActionStart(context, intent);

        } else if (ACTION_REFRESH_WIDGET.equals(action)) { // action refresh widget
            repeatAlarm(context, Integer.parseInt(Util.getPreferenceString(context, "time_refersh_widget", "300000")), ACTION_REFRESH_WIDGET_2);

        } else if (ACTION_REFRESH_WIDGET_2.equals(action)) {
            handleRefreshWidget(context);

        } else if (ACTION_REFRESH_NOTIFICATION.equals(action)) {// action refresh notification bar
            repeatAlarm(context, Integer.parseInt(Util.getPreferenceString(context, "refresh_notificationBar", "300000")), ACTION_REFRESH_NOTIFICATION_2);

        } else if (ACTION_REFRESH_NOTIFICATION_2.equals(action)) { // action refresh notification bar
            handleRefreshNotification(context, intent);

        } else if (ACTION_AUTO_CLEAR_CACHE.equals(action)) {// auto clean Cache
            repeatAlarm(context, Integer.parseInt(Util.getPreferenceString(context, "time_frequency_auto_cache", "86400000")), ACTION_AUTO_CLEAR_CACHE_2);

        } else if (ACTION_AUTO_CLEAR_CACHE_2.equals(action)) {// auto clean Cache
            // A failure in the cache work or its rescheduling is only shown as a toast, so the
            // broadcast itself does not fail.
            try {
                handleCleanCache(context, intent);
            } catch (Throwable e) {
                Toast.makeText(context, R.string.app_cache_clear_fail, Toast.LENGTH_SHORT).show();
            }

        } else if (Intent.ACTION_SCREEN_OFF.equals(action)) {// save memory when screen_off
            actionWhenScreenOff(context);

        } else if (Intent.ACTION_SCREEN_ON.equals(action)) {// restore refreshes when screen on
            bootActionWhenScreenOn(context);
            // If this instance never saw screen-off, mHandler is null; removeHander swallows the
            // resulting exception.
            removeHander(mHandler);

        } else if (BOOST_BY_WIDGET.equals(action)) {
            Util.killProcess(context, 3);

        } else if (SHOW_RUNNING_APP.equals(action)) {
            // FLAG_ACTIVITY_NEW_TASK is required to start an activity from a receiver context.
            context.startActivity(new Intent(context, RunningAppActivity.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        }
    }

    /**
     * The alarm is re-armed before the update, so an exception in updateNotifMessage does not
     * break the refresh chain.
     */
    private void handleRefreshNotification(Context context, Intent intent) {
        if (Util.getPreferenceBoolean(context, "notificationBar", false)) {
            repeatAlarm(context, Integer.parseInt(Util.getPreferenceString(context, "refresh_notificationBar", "300000")), ACTION_REFRESH_NOTIFICATION_2);
            Util.updateNotifMessage(context, 0);
        }
    }

    /**
     * Auto-refresh counts as on when the preference was never saved, so the widget chain runs by
     * default.
     */
    private void handleRefreshWidget(Context context) {
        if (new MCBooleanPreference(context, "auto_refresh_widget").getValue(true)) {
            repeatAlarm(context, Integer.parseInt(Util.getPreferenceString(context, "time_refersh_widget", "300000")), ACTION_REFRESH_WIDGET_2);
            //update widget
            Util.updateWidget(context, Util.getAvailMemory(context), Util.countAppRunning(context));
        }
    }

    /**
     * The alarm is re-armed before clearAllCache, so a failed clean, which propagates to the toast
     * in onReceive, still leaves the next run scheduled.
     */
    private void handleCleanCache(Context context, Intent intent) throws Throwable {
        if (new MCBooleanPreference(context, "clean_cache_auto_key").getValue(true)) {
            repeatAlarm(context, Integer.parseInt(Util.getPreferenceString(context, "time_frequency_auto_cache", "86400000")), ACTION_AUTO_CLEAR_CACHE_2);
            Util.clearAllCache(context);
        }
    }

    /**
     * Checks free memory against the threshold first, then schedules the next check one period
     * later.
     */
    private void handleActionStart(Context context, Intent intent) {
        if (new MCBooleanPreference(context, "automatic").getValue(false)) {
            actionAlarm(context);
            repeatAlarm(context, Integer.parseInt(Util.getPreferenceString(context, "time_active_boosting", "1800")) * 1000, ACTION_START_2);
        }
    }

    /**
     * Cancels leftover boost and notification alarms, then schedules the plain actions. Their
     * partners are scheduled one more period later, so with the default 1800 seconds the first
     * boost comes about 60 minutes after boot.
     */
    private void handleBootCompleted(Context context) {
        // boot receiver
        removeBroadcastRefresh(context, ACTION_REFRESH_NOTIFICATION_2);
        removeBroadcastRefresh(context, ACTION_START_2);

        // config widget
        RamBoosterApplication.activateWidget(context, new MCBooleanPreference(context, "auto_refresh_widget").getValue(true));

        // if is active
        if (Util.getPreferenceBoolean(context, "automatic", false)) {
            repeatAlarm(context, Integer.parseInt(Util.getPreferenceString(context, "time_active_boosting", "1800")) * 1000, ACTION_START);
        }
        //clean cache
        if (Util.getPreferenceBoolean(context, "clean_cache_auto_key", false)) {
            Toast.makeText(context, "Cache", Toast.LENGTH_LONG).show();
            repeatAlarm(context, Integer.parseInt(Util.getPreferenceString(context, "time_frequency_auto_cache", "86400000")), ACTION_AUTO_CLEAR_CACHE);
        }
        //show overlay widget
        if (Util.getPreferenceBoolean(context, "show_notification_memory", true)) {
            // The overlay service also registers the receiver instance that handles screen on and
            // off.
            context.startService(new Intent(context, SystemViewService.class));
        }
        //show notification
        if (Util.getPreferenceBoolean(context, "notificationBar", false)) {
            Util.showNotificationBar(context);
            // The bar is shown at once. With the default 300000 ms, the first refresh follows two
            // periods, about 10 minutes, later.
            repeatAlarm(context, Integer.parseInt(Util.getPreferenceString(context, "refresh_notificationBar", "300000")), ACTION_REFRESH_NOTIFICATION);
        }
    }

    /**
     * Schedules the "_2" actions directly, so refreshes resume one period after screen-on instead
     * of two. The notification and overlay icon are also updated at once.
     */
    private void bootActionWhenScreenOn(Context context) {
        //refresh notification bar
        if (Util.getPreferenceBoolean(context, "notificationBar", false)) {
            Util.updateNotifMessage(context, 0);
            repeatAlarm(context, Integer.parseInt(Util.getPreferenceString(context, "refresh_notificationBar", "300000")), ACTION_REFRESH_NOTIFICATION_2);
        }
        //refresh widget overlay
        if (Util.getPreferenceBoolean(context, "show_notification_memory", true)) {
            SystemViewService.setOverlayIndicator(context);
            //repeat to refresh overlay widget
            context.startService(new Intent(SystemViewService.REFRESH_HANDLER).setPackage(context.getPackageName()));
        }
        if (Util.getPreferenceBoolean(context, "auto_refresh_widget", true)) {

            RamBoosterApplication.activateWidget(context, Util.getPreferenceBoolean(context, "auto_refresh_widget", true));
        }
    }

    /***
     * set Alarm service
     *
     * @param context
     * @param mTime
     */
    public void repeatAlarm(Context context, int mTime, String action) {
        // Sets a single wake-up alarm. Setting it again with the same PendingIntent replaces the
        // earlier one, so each action has at most one pending alarm.
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        Calendar cal = Calendar.getInstance();
        // For example, mTime 300000 fires five minutes after the current wall-clock time.
        long activateTime = cal.getTimeInMillis() + mTime;
        Intent i = new Intent(context, SchedulerReceiver.class);
        i.setAction(action);
        PendingIntent pi = PendingIntent.getBroadcast(context, 0, i, 0);
        am.set(AlarmManager.RTC_WAKEUP, activateTime, pi);
    }

    /***
     * clear Ram when available memory is below the threshold
     *
     * @param context
     */
    public void actionAlarm(Context context) {
        // Boosts only when free memory is below the "threshould" preference.
        mActivityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        mMemoryInfo = new ActivityManager.MemoryInfo();
        mActivityManager.getMemoryInfo(mMemoryInfo);
        long mValueMemory = mMemoryInfo.availMem;
        // availMem is in bytes and is shifted to MiB. If readTotalRam returns 2000, the default
        // threshold is "600", and 500 MiB free triggers a boost. A zero reading is treated as no
        // data and skips the boost.
        if (mValueMemory != 0 && ((mValueMemory / (1024 * 1024)) < Integer.parseInt(
                Util.getPreferenceString(context, "threshould",
                        String.valueOf(Util.readTotalRam(context) * 30 / 100)))))

        {
            Util.killProcess(context, 1);//auto booster
        }
    }

    /**
     * method boost when screen off
     *
     * @param context
     */
    private void actionWhenScreenOff(Context context) {
        // for runnable delay time
        if (Util.getPreferenceBoolean(context, "action_booster_with_screen", true)) {
            // The overlay service is told to stop its refresh loop, not to remove the view.
            setDelay(context);
        }
        if (Util.getPreferenceBoolean(context, "show_notification_memory", true)) {
            context.startService(new Intent(SystemViewService.REMOVE_HANDLER).setPackage(context.getPackageName()));
        }
        //remove all alarm running when screen off
        removeBroadcastRefresh(context, ACTION_REFRESH_NOTIFICATION);
        removeBroadcastRefresh(context, ACTION_REFRESH_WIDGET);
        removeBroadcastRefresh(context, ACTION_REFRESH_NOTIFICATION_2);
        removeBroadcastRefresh(context, ACTION_REFRESH_WIDGET_2);
    }

    // schedule the delayed boost
    private void setDelay(Context context) {
        // The handler is tied to the thread running onReceive. The preference value is passed
        // unscaled as milliseconds, so the default "2" posts the boost 2 ms later.
        mHandler = new Handler();
        mHandler.postDelayed(mDelayTimeTask, Integer.parseInt
                (Util.getPreferenceString(context, "time_booster-when_screen_off",
                        "2")));
    }

    /**
     * Exceptions are swallowed, including the NullPointerException raised when handler is null.
     */
    public void removeHander(Handler handler) {
        try {
            handler.removeCallbacksAndMessages(null);
        } catch (Exception e) {

        }
    }
}
