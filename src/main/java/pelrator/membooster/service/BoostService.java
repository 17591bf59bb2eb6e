/*
 * Handles a single boost request started by intent, then stops itself. The BOOST action reads the
 * chosen notification-click behaviour from a preference and runs it, and every non-null start ends
 * with stopSelf.
 */
package pelrator.membooster.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.mivavan.common.pref.MCStringPreference;

import pelrator.membooster.RunningAppActivity;
import pelrator.membooster.util.Util;

public class BoostService extends Service {

	private static boolean isRunning = false;

	@Override
	public IBinder onBind(Intent arg0) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null) {
			String action = intent.getAction();
			if ("pelrator.membooster.action.BOOST".equals(action)) {
				// Skips the request while an earlier one is still marked as running.
				if (isRunning)
					return Service.START_NOT_STICKY;
				isRunning = true;
				// The preference default "101" means that with no setting, processes are killed.
				actionSetKeyNotification(
						this,
						new MCStringPreference(this,
								"key_action_notification_onclick").getValue("101"));

				isRunning = false;
			}
			stopSelf();
		}
		return Service.START_NOT_STICKY;
	}

	/**
	 * Set action when press action notification (button action).
	 */
	private void actionSetKeyNotification(Context mContext, String key) {
		// Unrecognised keys, like "103", do nothing.
		if (key.equals("101")) {

			Util.killProcess(this, 4);
		} else if (key.equals("102")) {

			     Intent myIntent = new Intent(mContext,RunningAppActivity.class);
			     // A service context has no activity task, so starting an activity from it needs
			     // NEW_TASK.
			     myIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			     mContext.startActivity(myIntent);
			    
		} else if (key.equals("103")) {
		}
	}

}
