/*
 * Opens RunningAppActivity on three fake processes and checks the list order and row labels, the
 * killing of ticked rows and the whitelist button. It also checks that ticks survive when the
 * screen is reopened. com.w is saved through DataHelper in setUp.
 */
package pelrator.membooster;

import android.text.format.Formatter;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import pelrator.membooster.db.DataHelper;
import pelrator.membooster.model.DetailProcess;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static pelrator.membooster.TestSupport.*;

@RunWith(RobolectricTestRunner.class)
public class RunningAppTest {
	/**
	 * Expected list order, matching memory use from highest: B at 9000, W at 5000 and A at 3000.
	 */
	private static final String[] PKGS = { "com.b", "com.w", "com.a" };

	@Before
	public void setUp() throws Exception {
		newProcess();
		memory(1000, 250);
		running(process("com.a", "A", 11, 3000), process("com.b", "B", 12, 9000), process("com.w", "W", 13, 5000));
		DataHelper.getInstance(app()).CreateData("com.w");
	}

	private static ListView open() {
		RunningAppActivity a = Robolectric.buildActivity(RunningAppActivity.class).setup().get();
		return (ListView) a.findViewById(R.id.listViewRunning);
	}

	private static CheckBox tick(ListView list, String pkg) {
		return (CheckBox) row(list, pkg).findViewById(R.id.checkboxKill);
	}

	@Test
	public void listsKillsTickedAndRemembersTicks() {
		ListView list = open();
		for (int i = 0; i < PKGS.length; i++) {
			assertEquals(PKGS[i], ((DetailProcess) list.getItemAtPosition(i)).getPackageName());
		}
		// The label multiplies the process size by 1024 before Formatter turns it into text, so
		// 9000 becomes 9216000 bytes.
		assertEquals("B (" + Formatter.formatFileSize(app(), 9000 * 1024L) + ")",
				((TextView) row(list, "com.b").findViewById(R.id.name_app_running)).getText().toString());
		tick(list, "com.a").performClick();
		tick(list, "com.w").performClick();
		RunningAppActivity a = (RunningAppActivity) list.getContext();
		a.findViewById(R.id.btn_kill).performClick();
		// com.a must be the last package the shadow activity manager saw killed.
		assertEquals("com.a", shadowOf(am()).getBackgroundPackage());
		a.findViewById(R.id.btn_whitelist).performClick();
		assertEquals(WhitelistAppActivity.class.getName(),
				shadowOf(a).getNextStartedActivity().getComponent().getClassName());

		// A fresh activity must restore com.a and com.w as ticked and com.b as unticked.
		list = open();
		assertTrue(tick(list, "com.a").isChecked());
		assertTrue(tick(list, "com.w").isChecked());
		assertEquals(false, tick(list, "com.b").isChecked());
	}
}
