/*
 * Covers licensing and crash reporting: the refusal dialog shown by MarketLicensingWrapper, the
 * broadcast round trip between LicenseUtil and a LicenseAnswerer receiver together with the saved
 * status, and the ExceptionActivity report screen. Each test starts from newProcess, so one test's
 * dialogs, started intents and saved status are not seen by the next.
 */
package pelrator.membooster;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.view.View;

import com.mivavan.common.licensing.DefaultLicenseCheckerCallback;
import com.mivavan.common.licensing.MarketLicensingWrapper;
import com.mivavan.exception.ExceptionActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import licenseanswerer.LicenseAnswerer;
import pelrator.membooster.util.LicenseUtil;
import pelrator.membooster.util.LocaleUtil;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static pelrator.membooster.TestSupport.*;

@RunWith(RobolectricTestRunner.class)
public class LicenceTest {

	@Before
	public void setUp() {
		newProcess();
	}

	/** Refused check; exit 0 buy, 1 quit, 2 back. */
	private static void refused(boolean own, int exit) {
		// The same dialog must appear whether the wrapper gets a null callback or a
		// DefaultLicenseCheckerCallback. Every way out must finish the host activity, and only
		// exit 0 may start the store page for this package.
		Activity a = Robolectric.buildActivity(Activity.class).setup().get();
		MarketLicensingWrapper w = MarketLicensingWrapper.getInstance(a);
		w.doCheck("key", new byte[] { 1 }, own ? null : new DefaultLicenseCheckerCallback(a));
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(d.isShowing());
		if (exit == 2) {
			d.onBackPressed();
		} else {
			d.getButton(exit == 0 ? DialogInterface.BUTTON_POSITIVE : DialogInterface.BUTTON_NEGATIVE).performClick();
		}
		// Flushes the main looper so the finish and start calls from the button or back handler
		// have run before the checks.
		idle();
		assertTrue(a.isFinishing());
		Intent m = shadowOf(a).getNextStartedActivity();
		// For exits 1 and 2 no activity may start, so a null intent compares equal to the expected
		// null.
		assertEquals(exit == 0 ? "market://details?id=pelrator.membooster" : null, m == null ? null : m.getDataString());
		w.onDestroy();
	}

	@Test
	public void unlicensedDialog() {
		// Runs all three exits with a null callback, then the buy exit once with the default
		// callback.
		for (int exit = 0; exit < 3; exit++) {
			refused(true, exit);
		}
		refused(false, 0);
	}

	@Test
	public void licenseUtil() {
		final boolean[] rejected = { false };
		// The answerer must be registered for the action_check_license action before the request
		// is sent, or no reply comes back.
		app().registerReceiver(new LicenseAnswerer(), new IntentFilter(app().getString(R.string.action_check_license)));
		LicenseUtil.register(app(), new LicenseUtil.LicenseStatusCallBack() {
			public void onLicenseRejected() {
				rejected[0] = true;
			}

			public void onLicenseAccepted() {
				fail();
			}
		});
		LicenseUtil.sendLicenseCheckingRequest(app());
		idle();
		// The answerer rejects, so only onLicenseRejected may run, and onLicenseAccepted fails the
		// test. The rejection alone leaves the saved status at LICENSE_STATUS_NAN; only
		// setLicenseStatus writes LICENSE_STATUS_NO.
		assertTrue(rejected[0]);
		assertEquals(LicenseUtil.LICENSE_STATUS_NAN, LicenseUtil.getLastLicenseStatus(app(), R.string.app_name));
		LicenseUtil.setLicenseStatus(app(), R.string.app_name, LicenseUtil.LICENSE_STATUS_NO);
		assertEquals(LicenseUtil.LICENSE_STATUS_NO, LicenseUtil.getLastLicenseStatus(app(), R.string.app_name));
	}

	@Test
	public void crashScreen() {
		// The exception is created here, so its stack trace names this test method, which the
		// report body must contain below.
		ExceptionActivity.startActivity(app(), new IllegalStateException("boom"));
		Activity a = Robolectric.buildActivity(ExceptionActivity.class, shadowOf(app()).getNextStartedActivity())
				.setup().get();
		a.findViewById(R.id.btn_guide).performClick();
		assertEquals(a.getString(R.string.user_guide_url), shadowOf(a).getNextStartedActivity().getDataString());
		// Opening the guide must leave the crash screen open, while sending a report finishes it.
		assertFalse(a.isFinishing());
		View report = a.findViewById(R.id.btn_report);
		assertTrue(report.isShown());
		report.performClick();
		Intent m = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, m.getAction());
		assertArrayEquals(new String[] { a.getString(R.string.feedback_email) }, m.getStringArrayExtra(Intent.EXTRA_EMAIL));
		// The subject names the app and its version and gives the exception's simple class name,
		// but not its message.
		assertEquals("[Memory Booster 1.0] Report - IllegalStateException", m.getStringExtra(Intent.EXTRA_SUBJECT));
		String t = m.getStringExtra(Intent.EXTRA_TEXT);
		for (String s : new String[] { "Model: " + Build.MODEL, "Langcode: " + LocaleUtil.getLangCode(app()),
				"Application: Memory Booster 1.0", "Package: pelrator.membooster",
				"IllegalStateException: boom", "at pelrator.membooster.LicenceTest.crashScreen" }) {
			assertTrue(s, t.contains(s));
		}
		assertTrue(a.isFinishing());
	}
}
