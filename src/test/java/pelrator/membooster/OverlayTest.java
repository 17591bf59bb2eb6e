/*
 * Tests the floating memory indicator that SystemViewService adds as a window overlay, and the
 * OverlayWidget screen that configures it. setUp creates the service with 900 of 1000 MB free, so
 * exactly one overlay exists. The indicator image tracks free memory, and taps on it act on
 * processes. The seek bars write preferences that both the live overlay and a newly created
 * service read back.
 */
package pelrator.membooster;

import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.SeekBar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

import pelrator.membooster.service.SystemViewService;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static pelrator.membooster.TestSupport.*;

@RunWith(RobolectricTestRunner.class)
public class OverlayTest {

	@Before
	public void setUp() {
		newProcess();
		memory(1000, 900);
		Robolectric.buildService(SystemViewService.class).create();
	}

	private ImageView indicator() {
		// Fails unless exactly one overlay view is present, so every caller also guards against a
		// duplicate view.
		assertEquals(1, overlays().size());
		return (ImageView) overlays().get(0);
	}

	/** x, y, alpha, padding of the indicator. */
	private String state() {
		ImageView v = indicator();
		WindowManager.LayoutParams p = (WindowManager.LayoutParams) v.getLayoutParams();
		// Joins window x and y, image alpha and left padding into one string, so a whole state can
		// be compared in one assertion.
		return p.x + "," + p.y + "," + v.getImageAlpha() + "," + v.getPaddingLeft();
	}

	@Test
	public void indicatorFollowsMemoryAndActs() throws Exception {
		assertEquals(R.drawable.memory_70, imageOf(indicator()));
		memory(1000, 250);
		// One second of main-looper time is enough for the service to redraw: 250 of 1000 MB free
		// must now show memory_20 instead of memory_70.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals(R.drawable.memory_20, imageOf(indicator()));

		running(process("com.x", "X", 1234, 50000));
		// A click boosts and kills com.x, and a long click opens the running-app list.
		indicator().performClick();
		assertEquals("com.x", shadowOf(am()).getBackgroundPackage());
		indicator().performLongClick();
		assertEquals(RunningAppActivity.class.getName(),
				shadowOf(app()).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void configurationMovesIndicator() {
		OverlayWidget a = Robolectric.buildActivity(OverlayWidget.class).setup().get();
		((SeekBar) a.findViewById(R.id.seek_x)).setProgress(500);
		((SeekBar) a.findViewById(R.id.seek_y)).setProgress(250);
		((SeekBar) a.findViewById(R.id.seek_transparency)).setProgress(100);
		((SeekBar) a.findViewById(R.id.seek_size)).setProgress(15);
		assertEquals(500, prefs().getInt("location_width", 0));
		assertEquals(250, prefs().getInt("location_height", 0));
		assertEquals(100, prefs().getInt("pelrator.membooster.config.transparency", 0));
		// A size progress of 15 is expected to be stored as the string "2.0".
		assertEquals("2.0", prefs().getString("size_notification", null));

		DisplayMetrics m = a.getResources().getDisplayMetrics();
		int pad = (int) (a.getResources().getDimension(R.dimen.overlay_widget_padding) / 2);
		// With x 500 and y 250, the test expects half the screen width, a quarter of the height,
		// alpha 100 and half the overlay_widget_padding dimension as padding.
		String set = m.widthPixels / 2 + "," + m.heightPixels / 4 + ",100," + pad;
		assertEquals(set, state());
		// A second service created afterwards must restore the same position and look from the
		// saved preferences.
		Robolectric.buildService(SystemViewService.class).create();
		assertEquals(set, state());
	}
}
