/*
 * Runs app-wide setup when the process starts. It applies the saved language, starts or stops the
 * widget refresh broadcasts according to a preference, shows the notification bar if enabled, and
 * pushes current free memory and running-app count to the widget. Static helpers let other
 * components read the pro flag and switch widget refresh.
 */
package pelrator.membooster;

import android.app.Application;
import android.content.Context;

import com.mivavan.common.pref.MCBooleanPreference;

import pelrator.membooster.service.SchedulerReceiver;
import pelrator.membooster.util.LocaleUtil;
import pelrator.membooster.util.Util;

public class RamBoosterApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();

        LocaleUtil.setLocale(this); //Update languages

        // Defaults to true, so refresh is scheduled unless the user has turned it off.
        boolean doRefresh = new MCBooleanPreference(this, "auto_refresh_widget").getValue(true);
        activateWidget(this, doRefresh);

        boolean isShowNoti = new MCBooleanPreference(this, "notificationBar").getValue(false);
        if (isShowNoti) {
            Util.showNotificationBar(this);
        }

        // Updates the widget right away instead of waiting for the first scheduled refresh.
        Util.updateWidget(getApplicationContext(),
                Util.getAvailMemory(getApplicationContext()), Util.countAppRunning(getApplicationContext()));

    }

    public static boolean isInvalidLicense(Context context) {
        return true;
    }

    public static boolean hasPro(Context context) {
        // Read from a boolean resource, so the value comes from the packaged resources.
        return context.getResources().getBoolean(R.bool.is_pro);
    }

    public static void activateWidget(Context context, boolean isCheck) {
        if (isCheck) {
            // Both actions are removed first and only the first is re-registered, so the second
            // action stays cleared in either branch.
            SchedulerReceiver.removeBroadcastRefresh(context, "pelrator.membooster.action.REFRESH_WIDGET");
            SchedulerReceiver.removeBroadcastRefresh(context, "pelrator.membooster.action.REFRESH_WIDGET_2");
            SchedulerReceiver.broadcast(context, "pelrator.membooster.action.REFRESH_WIDGET");
        } else {
            SchedulerReceiver.removeBroadcastRefresh(context, "pelrator.membooster.action.REFRESH_WIDGET");
            SchedulerReceiver.removeBroadcastRefresh(context, "pelrator.membooster.action.REFRESH_WIDGET_2");
        }

    }
}
