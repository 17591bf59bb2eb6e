/*
 * Keeps a license status code per key in integer preferences and talks to a license checker by
 * broadcast. sendLicenseCheckingRequest broadcasts the check action, and register installs a
 * ResultReceiver that turns the accept and reject broadcasts coming back into calls on a
 * LicenseStatusCallBack. All three action strings come from resources, so sender and receiver must
 * use the same ones. The caller keeps the receiver that register returns so it can unregister it.
 */
package pelrator.membooster.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.mivavan.common.pref.MCIntegerPreference;

import pelrator.membooster.R;

public class LicenseUtil {
    
	/**
	 * These are the status codes stored by setLicenseStatus; NAN is what getLastLicenseStatus
	 * returns when nothing has been stored for the key.
	 */
	public static int LICENSE_STATUS_NAN = 0;
	public static int LICENSE_STATUS_VALID = 1;
	public static int LICENSE_STATUS_NO = 2;
	
	
    public static int getLastLicenseStatus(Context context , int key) {
        MCIntegerPreference status = new MCIntegerPreference(context, key);

        return status.getValue(LICENSE_STATUS_NAN);
    }
    
    
    public static void setLicenseStatus(Context context , int key , int status)
    {
    	MCIntegerPreference status1 = new MCIntegerPreference(context, key);
    	status1.setValue(status);
    }

    public static boolean isInvalidLicenseStatus(Context context , int key) {
        return true;
    }

    public static void sendLicenseCheckingRequest(Context context) {

        Intent intent = new Intent(context.getString(R.string.action_check_license));
        context.sendBroadcast(intent);
    }

    public static BroadcastReceiver register (Context context,
                                              LicenseStatusCallBack callBack) {
        BroadcastReceiver receiver = new ResultReceiver (callBack);

        IntentFilter filter = new IntentFilter();
        filter.addAction(context.getString(R.string.action_reject_license));
        filter.addAction(context.getString(R.string.action_accept_license));

        // The receiver is registered without a handler, so onReceive runs on the main thread.
        context.registerReceiver(receiver, filter);

        return receiver;
    }

    public static class ResultReceiver extends BroadcastReceiver {

        private LicenseStatusCallBack mCallBack;

        public ResultReceiver (LicenseStatusCallBack callBack) {
            mCallBack = callBack;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action != null) {
                if (action.equals(context.getString(R.string.action_reject_license))) {
                    mCallBack.onLicenseRejected();
                } else if (action.equals(context.getString(R.string.action_accept_license))) {
                    mCallBack.onLicenseAccepted();
                }
            }
        }
    }

    public interface LicenseStatusCallBack {
        /**
         * Called when a license-rejected broadcast is received.
         */
        public void onLicenseRejected ();

        /**
         * Called when a license-accepted broadcast is received.
         */
        public void onLicenseAccepted ();
    }
}
