/*
 * Reacts to the result of a licence check made through the Android licensing library. A granted
 * licence is only logged. A refusal, or any error other than a check already in progress, opens a
 * dialog, but only while the held activity is not finishing. The dialog's buy button opens the
 * app's own store page, and every way out of the dialog (buying, quitting or cancelling) finishes
 * the activity.
 */
package com.mivavan.common.licensing;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.util.Log;

import com.android.vending.licensing.LicenseCheckerCallback;

import pelrator.membooster.R;
import pelrator.membooster.util.Intents;

public class DefaultLicenseCheckerCallback implements LicenseCheckerCallback {

	/**
	 * The activity whose finishing state gates the dialog and which each dialog button finishes.
	 * It must be non-null whenever a callback method runs, since every path dereferences it.
	 */
	Activity activity;

	public DefaultLicenseCheckerCallback(Activity act) {
		activity = act;
	}

	public void allow() {
		Log.e("licensing checker", "app is licensed");
	}

	public void dontAllow() {
		if (!activity.isFinishing()) {
			Log.e("licensing checker", "app is NOT licensed");
			showDialog();
		}
	}

	public void applicationError(ApplicationErrorCode errorCode) {
		if (!activity.isFinishing()) {
			if (errorCode != ApplicationErrorCode.CHECK_IN_PROGRESS) {
				// Showing error dialog only for specific error codes
				showDialog();
			}
			Log.e("licensing checker", "applicationError: " + errorCode);
		}
	}

	protected void showDialog() {
		new AlertDialog.Builder(activity).setTitle(R.string.unlicensed_dialog_title)
				.setMessage(R.string.unlicensed_dialog_body)
				.setPositiveButton(R.string.buy_button, new DialogInterface.OnClickListener() {

					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						Intents.startMarketAppActivity(activity, activity.getPackageName());
						activity.finish();
					}
				}).setNegativeButton(R.string.quit_button, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						activity.finish();
					}
				}).setOnCancelListener(new DialogInterface.OnCancelListener() {

					@Override
					public void onCancel(DialogInterface dialog) {
						dialog.dismiss();
						activity.finish();
					}
				}).create().show();
	}

}
