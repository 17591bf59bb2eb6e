/*
 * Shows a crash screen for an exception. startActivity reduces the throwable to its simple class
 * name and its printed stack trace, passes both as intent extras, and launches this activity in a
 * new task. onCreate reads the extras back. The report button opens an email composer addressed to
 * the feedback address, with a subject naming the app, version and exception and a body combining
 * device details, app details and the trace, then closes the screen. The guide button opens the
 * user guide URL instead.
 */
package com.mivavan.exception;

import LXO9rFVT.PackageInfoHelper;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.os.Bundle;
import android.view.View;

import pelrator.membooster.util.Intents;
import pelrator.membooster.R;
import pelrator.membooster.util.LocaleUtil;

import java.io.PrintWriter;
import java.io.StringWriter;

public class ExceptionActivity extends Activity implements View.OnClickListener {
	private String mExceptionName;
	private String mStackTrace;
	public static final String EXCEPTION = "EXCEPTION";
	public static final String STACKTRACE = "STACKTRACE";

	public static void startActivity(Context caller, Throwable ex) {
		startActivity(caller, ex, false);
	}

	public static void startActivity(Context caller, Throwable ex, boolean launcherDoubt) {
		StringWriter stackTrace = new StringWriter();
		// printStackTrace writes the full trace, including any causes, into the StringWriter, so
		// the whole text travels in the intent extra.
		ex.printStackTrace(new PrintWriter(stackTrace));
		Intent intent = new Intent(caller, ExceptionActivity.class);
		// FLAG_ACTIVITY_NEW_TASK is required when caller is not an activity, such as the
		// application context.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.putExtra(EXCEPTION, ex.getClass().getSimpleName());
		intent.putExtra(STACKTRACE, stackTrace.toString());
		caller.startActivity(intent);
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_exception);

		mExceptionName = getIntent().getStringExtra(EXCEPTION);
		mStackTrace = getIntent().getStringExtra(STACKTRACE);
		findViewById(R.id.btn_report).setOnClickListener(this);
		findViewById(R.id.btn_guide).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.btn_report) {
			startEmailIntent(ExceptionActivity.this, getString(R.string.feedback_email), buildTitle(mExceptionName), buildReport(mStackTrace));
			finish();
		}
		else if (v.getId() == R.id.btn_guide) {
			Intents.openUrl(ExceptionActivity.this, R.string.user_guide_url);
		}
	}
	
	private String buildReport(String stackStrace) {
		return String.format("INFORMATION:\n%s\n%s\n\n\nEXCEPTION DETAILS:\n%s", getDeviceInfo(), getAppInfo(ExceptionActivity.this), stackStrace);
	}
	
	private String buildTitle(String title) {
		String app = getString(R.string.app_name);
		String version = getAppVersionCode(getPackageName(), ExceptionActivity.this);
		// For an app named App at version 1.2 and a NullPointerException this yields "[App 1.2]
		// Report - NullPointerException". When the version lookup fails, the version part is
		// empty.
		return String.format("[%s %s] Report - %s", app, version, title);
	}
	
	private String getDeviceInfo() {
		StringBuilder b = new StringBuilder();
		b.append("Manufactor: " + Build.MANUFACTURER).append("\n");
		b.append("Model: " + Build.MODEL).append("\n");
		b.append("Android version: " + Build.VERSION.RELEASE).append("\n");
		b.append("Langcode: " + LocaleUtil.getLangCode(getApplicationContext())).append("\n");
		return b.toString();
	}

	private String getAppInfo(Context context) {
		String app = "Application: " + context.getString(R.string.app_name);
		String version = getAppVersionCode(context.getPackageName(), context);
		String licensed = "Package: " + context.getPackageName();

		return app + " " + version + "\n" + licensed;
	}

	public static String getAppVersionCode(String pkg, Context context) {
		String s = "";
		try {
			// Reads versionName of the context's own package. Any exception leaves the empty
			// string as the result.
			PackageInfo info = PackageInfoHelper.getPackageInfo(context.getPackageManager(), context.getPackageName(), 0);
			s = info.versionName;
		} catch (Exception e) {
		}
		return s;
	}

	/**
	 * A failure to launch, such as no app handling ACTION_SEND, is printed and swallowed, so the
	 * caller's finish() still runs.
	 */
	public static void startEmailIntent(Context context, String email, String subject, String content) {
		try {
			Intent emailIntent = new Intent(Intent.ACTION_SEND);
			emailIntent.setType("text/plain");
			emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[] { email });
			emailIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
			emailIntent.putExtra(Intent.EXTRA_TEXT, content);
			emailIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(emailIntent);
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}

}
