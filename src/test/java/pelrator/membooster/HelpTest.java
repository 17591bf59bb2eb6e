/*
 * Drives HelpActivity under Robolectric to check the guide page loaded into the web_contact
 * WebView and the horizontal workspace that pages between help and contact. The swipe helper feeds
 * a down, move and up touch sequence to the workspace. After each swipe direction the test checks
 * both the scroll position and the selected state of the contact button.
 */
package pelrator.membooster;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWebView;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static pelrator.membooster.TestSupport.*;

@RunWith(RobolectricTestRunner.class)
public class HelpTest {

	/**
	 * All three events share one timestamp and y = 50, and only x changes, so the gesture is
	 * purely horizontal.
	 */
	private void swipe(View w, float from, float to) {
		long t = SystemClock.uptimeMillis();
		w.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, from, 50, 0));
		w.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, to, 50, 0));
		w.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, to, 50, 0));
	}

	@Test
	public void guideAndSwipe() {
		newProcess();
		HelpActivity a = Robolectric.buildActivity(HelpActivity.class).setup().get();
		idle();
		ShadowWebView.LoadDataWithBaseURL page = shadowOf((WebView) a.findViewById(R.id.web_contact))
				.getLastLoadDataWithBaseURL();
		assertTrue(page.data.startsWith("<html><head>"));
		assertTrue(page.data.contains("Memory Booster user guide"));
		assertEquals("text/html", page.mimeType);

		View w = a.findViewById(R.id.workspace_help);
		View contact = a.findViewById(R.id.btn_contact);
		// The width must be positive, or the later check that scroll equals width would pass with
		// both at 0.
		assertTrue(w.getWidth() > 0);
		// A leftward drag from x 250 to 50 must snap to the second page and select the contact
		// button; the reverse drag returns to 0.
		swipe(w, 250, 50);
		assertTrue(contact.isSelected());
		assertEquals(w.getWidth(), w.getScrollX());
		swipe(w, 50, 250);
		assertFalse(contact.isSelected());
		assertEquals(0, w.getScrollX());
	}
}
