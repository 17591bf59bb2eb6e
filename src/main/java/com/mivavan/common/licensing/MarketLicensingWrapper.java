package com.mivavan.common.licensing;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.provider.Settings;

import com.android.vending.licensing.AESObfuscator;
import com.android.vending.licensing.LicenseChecker;
import com.android.vending.licensing.LicenseCheckerCallback;
import com.android.vending.licensing.ServerManagedPolicy;

import pelrator.membooster.R;
import pelrator.membooster.util.Intents;

public class MarketLicensingWrapper {
	Activity activity = null;

	private LicenseChecker mChecker;

	private static MarketLicensingWrapper instance = null;
	private LicenseCheckerCallback mLicenseCheckerCallback;

	/**
	 * Only the call that creates the instance stores its activity. Later calls return the existing
	 * instance and ignore their argument.
	 */
	public final static MarketLicensingWrapper getInstance(Activity activity) {
		if (instance == null) {
			synchronized (MarketLicensingWrapper.class) {
				instance = new MarketLicensingWrapper();
				instance.activity = activity;
			}
		}
		return instance;
	}

	public void doCheck(String BASE64_PUBLIC_KEY, byte[] SALT, LicenseCheckerCallback callback) {
		String deviceId = "deviceId";
		try {
			deviceId = Settings.Secure.getString(activity.getContentResolver(), Settings.Secure.ANDROID_ID);
		} catch (Throwable t) {
		}
		mLicenseCheckerCallback = callback;
		if (mLicenseCheckerCallback == null)
			mLicenseCheckerCallback = new MyLicenseCheckerCallback();
		mChecker = new LicenseChecker(activity.getApplicationContext(), new ServerManagedPolicy(activity.getApplicationContext(),
				new AESObfuscator(SALT, activity.getPackageName(), deviceId)), BASE64_PUBLIC_KEY );
		doCheck();
	}

	private void doCheck() {
		mChecker.checkAccess(mLicenseCheckerCallback);
	}

	/**
	 * Acts only when a checker exists, so calling it before doCheck keeps the shared instance.
	 */
	public synchronized void onDestroy() {
		if (mChecker != null) {
			mChecker.onDestroy();
			mChecker = null;
			instance = null;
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

	/**
	 * Default callback: a grant does nothing, a refusal shows the dialog unless the activity is
	 * finishing, and errors never reach the user.
	 */
	private class MyLicenseCheckerCallback implements LicenseCheckerCallback {

		@Override
		public void allow() {
		}

		@Override
		public void dontAllow() {
			if (!activity.isFinishing()) {
				showDialog();
			}
		}

		@Override
		public void applicationError(ApplicationErrorCode errorCode) {
			if (activity.isFinishing()) {
				// Do not notify the user and do not show the dialog if
				// nothing else matters anymore.
				return;
			}
		}
	}
}
