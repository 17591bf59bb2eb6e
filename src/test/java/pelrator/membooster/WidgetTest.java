/*
 * Robolectric tests of the 1x1 and 2x1 home-screen widgets on a phone with 2048 MB total, 700 MB
 * free, and com.x and the launcher running. place creates a widget through ShadowAppWidgetManager,
 * which runs the provider's update and returns the inflated views. The tests then read texts,
 * colours and drawable ids from those views. They also click the buttons to check that one opens
 * RunningAppActivity and the other kills com.x in the background. Last come the auto-refresh
 * preference and the buy-pro configure activity.
 */
package pelrator.membooster;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.text.format.Formatter;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAppWidgetManager;

import pelrator.membooster.service.RamBoosterWidget;
import pelrator.membooster.service.RamBoosterWidget_2x1;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static pelrator.membooster.TestSupport.*;

@RunWith(RobolectricTestRunner.class)
public class WidgetTest {
	private ShadowAppWidgetManager mWm;

	@Before
	public void setUp() throws Exception {
		newProcess();
		memory(2048, 700);
		running(process("com.x", "X", 10, 5000), process("com.android.launcher", "L", 11, 9000));
		mWm = shadowOf(AppWidgetManager.getInstance(app()));
	}

	private View place(Class<? extends android.appwidget.AppWidgetProvider> c, int layout) {
		// createWidget runs the provider's update before getViewFor returns the views it set.
		return mWm.getViewFor(mWm.createWidget(c, layout));
	}

	private static int image(View v, int id) {
		return shadowOf(((ImageView) v.findViewById(id)).getDrawable()).getCreatedFromResId();
	}

	private static TextView text(View v, int id) {
		return (TextView) v.findViewById(id);
	}

	private static void clickOpensRunningApps(View v, int id) {
		v.findViewById(id).performClick();
		idle();
		Intent i = shadowOf(app()).getNextStartedActivity();
		assertEquals(RunningAppActivity.class.getName(), i.getComponent().getClassName());
	}

	private static void clickBoosts(View v, int id) {
		v.findViewById(id).performClick();
		idle();
		// Only com.x is expected to be killed; the launcher is not.
		assertEquals("com.x", shadowOf(am()).getBackgroundPackage());
	}

	@Test
	public void oneByOne() {
		View v = place(RamBoosterWidget.class, R.layout.main_widget);
		TextView ram = text(v, R.id.textViewRam);
		// Free memory is shown in short form: 700 MB is 700L * 1048576 = 734003200 bytes.
		assertEquals(Formatter.formatShortFileSize(app(), 700L * 1048576), ram.getText().toString());
		assertEquals(app().getColor(R.color.text_color_widget), ram.getCurrentTextColor());
		assertEquals(R.drawable.ic_widget, image(v, R.id.imageViewWidget));
		assertEquals(R.drawable.memory_30, image(v, R.id.imRefreshWidget));
		clickOpensRunningApps(v, R.id.imRefreshWidget);
		clickBoosts(v, R.id.imageViewWidget);
	}

	@Test
	public void twoByOne() {
		View v = place(RamBoosterWidget_2x1.class, R.layout.main_widget_2x1);
		assertEquals(Formatter.formatShortFileSize(app(), 700L * 1048576), text(v, R.id.txtRamFree_2x1).getText().toString());
		// Both running processes are counted, the launcher included.
		assertEquals("2", text(v, R.id.txtAppRunning_2x1).getText().toString());
		assertEquals(app().getColor(R.color.text_widget_running), text(v, R.id.txtAppRunning_2x1).getCurrentTextColor());
		assertEquals(R.drawable.button_selector_wg_booster_2x1, image(v, R.id.boosteWidget_2x1));
		clickOpensRunningApps(v, R.id.imViewRunning_2x1);
		clickBoosts(v, R.id.boosteWidget_2x1);
	}

	@Test
	public void noAutoRefresh() {
		// With auto-refresh off, the memory and count views are hidden, while the boost button
		// stays visible.
		prefs().edit().putBoolean("auto_refresh_widget", false).commit();
		View v = place(RamBoosterWidget.class, R.layout.main_widget);
		assertEquals(View.GONE, v.findViewById(R.id.textViewRam).getVisibility());
		assertEquals(View.GONE, v.findViewById(R.id.imRefreshWidget).getVisibility());
		v = place(RamBoosterWidget_2x1.class, R.layout.main_widget_2x1);
		for (int id : new int[] { R.id.txtRamFree_2x1, R.id.txtAppRunning_2x1, R.id.txt_count_AppRunning_2x1 }) {
			assertEquals(View.GONE, v.findViewById(id).getVisibility());
		}
		assertEquals(View.VISIBLE, v.findViewById(R.id.boosteWidget_2x1).getVisibility());
	}

	@Test
	public void buyPro() {
		// A configure intent for widget id 7 is reused for each button, and each pass builds a new
		// activity.
		Intent in = new Intent(AppWidgetManager.ACTION_APPWIDGET_CONFIGURE).putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 7);
		for (int bt : new int[] { R.id.btBuyProWg, R.id.btCancelWg }) {
			Activity a = Robolectric.buildActivity(BuyProWidgetActivity.class, in).setup().get();
			// The result is CANCELED before any click, so leaving the activity cancels the
			// widget's placement.
			assertEquals(Activity.RESULT_CANCELED, shadowOf(a).getResultCode());
			a.findViewById(bt).performClick();
			assertTrue(a.isFinishing());
			// getNextStartedActivity removes the intent it returns, so the cancel pass sees null
			// rather than the buy pass's market intent.
			Intent m = shadowOf(app()).getNextStartedActivity();
			assertEquals(bt == R.id.btBuyProWg ? "market://details?id=pelrator.memboosterpro" : null,
					m == null ? null : m.getDataString());
		}
	}
}
