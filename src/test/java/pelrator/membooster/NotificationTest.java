/*
 * Checks the status-bar notification posted by Util.showNotificationBar and the BoostService that
 * tapping it starts. Each test begins with 700 of 2048 MB free and com.x running. The notification
 * is looked up by the ic_app_launcher id. The boost helper runs one service start and requires the
 * service to stop itself afterwards.
 */
package pelrator.membooster;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import pelrator.membooster.service.BoostService;
import pelrator.membooster.util.Util;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static pelrator.membooster.TestSupport.*;

@RunWith(RobolectricTestRunner.class)
public class NotificationTest {

	@Before
	public void setUp() throws Exception {
		newProcess();
		memory(2048, 700);
		running(process("com.x", "X", 10, 5000));
	}

	private static Notification post() {
		Util.showNotificationBar(app());
		return shadowOf((NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE))
				.getNotification(R.drawable.ic_app_launcher);
	}

	/**
	 * The intent is delivered once, with flags 0 and start id 1; if the service is still running
	 * afterwards, the test fails here.
	 */
	private static Service boost(Intent i) {
		Service s = Robolectric.buildService(BoostService.class, i).create().startCommand(0, 1).get();
		assertTrue(shadowOf(s).isStoppedBySelf());
		return s;
	}

	@Test
	public void tapBoosts() throws Exception {
		Notification n = post();
		assertEquals("Free memory: 700 MB of 2048 MB", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		assertTrue((n.flags & Notification.FLAG_ONGOING_EVENT) != 0);
		// Sending the content intent only queues a service start, so idle lets it run before the
		// started service is read.
		n.contentIntent.send();
		idle();
		Intent i = shadowOf(app()).getNextStartedService();
		assertEquals("pelrator.membooster.action.BOOST", i.getAction());
		boost(i);
		assertEquals("com.x", shadowOf(am()).getBackgroundPackage());
	}

	@Test
	public void tapActions() {
		Intent i = new Intent(app(), BoostService.class).setAction("pelrator.membooster.action.BOOST");
		// The test expects "103" to start no activity and "102" to open RunningAppActivity.
		// Neither may kill a package, so the background package is still null at the end.
		prefs().edit().putString("key_action_notification_onclick", "103").commit();
		boost(i);
		assertNull(shadowOf(app()).getNextStartedActivity());
		prefs().edit().putString("key_action_notification_onclick", "102").commit();
		boost(i);
		assertEquals(RunningAppActivity.class.getName(),
				shadowOf(app()).getNextStartedActivity().getComponent().getClassName());
		assertNull(shadowOf(am()).getBackgroundPackage());
	}

	@Test
	public void stampAndOngoing() {
		// y is 365 days in ms. Stamp values "1" to "5" are expected to give, in order, now, a year
		// ahead, a year back, Long.MIN_VALUE and Long.MAX_VALUE as the notification time.
		long y = 365L * 24 * 3600 * 1000, now = System.currentTimeMillis();
		long[] when = { now, now + y, now - y, Long.MIN_VALUE, Long.MAX_VALUE };
		// With notification_ongoing false, the ongoing flag must be clear for every stamp value.
		prefs().edit().putBoolean("notification_ongoing", false).commit();
		for (int s = 0; s < 5; s++) {
			prefs().edit().putString("notification_time_stamp", "" + (s + 1)).commit();
			Notification n = post();
			// The 60 s of slack covers the time between reading now and posting the notification.
			assertTrue(s + ": " + n.when, Math.abs(n.when - when[s]) < 60000);
			assertEquals(0, n.flags & Notification.FLAG_ONGOING_EVENT);
		}
	}
}
