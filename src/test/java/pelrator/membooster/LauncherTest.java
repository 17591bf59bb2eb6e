/*
 * Launches the main RamBoosterActivity with the launcher intent and checks its clock gauge and its
 * navigation buttons. Memory and running processes are set up before the activity is built, and
 * com.w is saved through DataHelper, so the gauge reads these values when it is created. Private
 * gauge fields are read with reflection. The boost button's rectangle is read only after a draw
 * pass, so drawing must come before the simulated tap.
 */
package pelrator.membooster;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.os.SystemClock;
import android.view.MotionEvent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import pelrator.membooster.db.DataHelper;
import pelrator.membooster.view.ClockControlView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;
import static pelrator.membooster.TestSupport.*;

@RunWith(RobolectricTestRunner.class)
public class LauncherTest {

	@Before
	public void setUp() {
		newProcess();
	}

	@Test
	public void gaugeBoostsAndButtonsOpenScreens() throws Exception {
		// With 250 of 1000 MB free, the gauge is expected to show the text "250" and an angle of
		// 62.5 degrees.
		memory(1000, 250);
		running(process("com.a", "A", 11, 5000), process("com.w", "W", 12, 5000));
		DataHelper.getInstance(app()).CreateData("com.w");
		Intent main = app().getPackageManager().getLaunchIntentForPackage(app().getPackageName());
		RamBoosterActivity a = Robolectric.buildActivity(RamBoosterActivity.class, main).setup().get();
		ClockControlView v = (ClockControlView) a.findViewById(R.id.clock_view);
		assertEquals("250", ReflectionHelpers.getField(v, "mTextRamAvail"));
		assertEquals(62.5, Math.toDegrees((Double) ReflectionHelpers.getField(v, "mAlpha")), 0.01);
		// Drawing onto an off-screen bitmap runs the gauge's drawing code before mButtonRect is
		// read and tapped.
		v.draw(new Canvas(Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888)));
		RectF r = ReflectionHelpers.getField(v, "mButtonRect");
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, r.centerX(), r.centerY(), 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, r.centerX(), r.centerY(), 0));
		// The tap boosts: the shadow activity manager must report com.a as the last package
		// killed, and a toast must have been shown.
		assertEquals("com.a", shadowOf(am()).getBackgroundPackage());
		assertNotNull(ShadowToast.getTextOfLatestToast());
		int[] ids = { R.id.btn_setting, R.id.btn_help, R.id.btn_clear_cache, R.id.btn_running_app };
		Class<?>[] screens = { SettingActivity.class, HelpActivity.class, ClearCacheActivity.class,
				RunningAppActivity.class };
		// The two arrays are paired by index, so each button must start the screen at the same
		// position and their order must stay in step.
		for (int i = 0; i < ids.length; i++) {
			a.findViewById(ids[i]).performClick();
			assertEquals(screens[i].getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		}
	}
}
