/*
 * Drives Util.killProcess under Robolectric against six fake running processes, one whitelisted
 * through DataHelper and one the app itself, and checks the last package killed and the boost
 * toast. Each test starts from the state setUp builds and changes preferences inside the test.
 */
package pelrator.membooster;

import android.app.ActivityManager;
import android.content.ComponentName;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import pelrator.membooster.db.DataHelper;
import pelrator.membooster.util.Util;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;
import static pelrator.membooster.TestSupport.*;

@RunWith(RobolectricTestRunner.class)
public class BoostTest {

	@Before
	public void setUp() throws Exception {
		newProcess();
		memory(1000, 250);
		// The last argument feeds the averages: big, r2 and small give (4000 + 4000 + 1000) / 3 =
		// 3000.
		running(process("com.big", "Big", 11, 4000), process("com.r2", "R2", 12, 4000),
				process("com.small", "Small", 13, 1000), process("com.w", "W", 14, 9000),
				process("com.r1", "R1", 15, 9000), process(app().getPackageName(), "Me", 16, 9000));
		// com.w is whitelisted, so it is never a candidate despite its 9000.
		DataHelper.getInstance(app()).CreateData("com.w");
	}

	private static ActivityManager.RecentTaskInfo task(String pkg) {
		ActivityManager.RecentTaskInfo t = new ActivityManager.RecentTaskInfo();
		t.baseActivity = new ComponentName(pkg, pkg + ".Main");
		return t;
	}

	/**
	 * Kills as the boost button, then checks the last package passed to killBackgroundProcesses,
	 * that exactly one toast appeared, and the kill count in the toast text before its first
	 * comma.
	 */
	private static void boost(String lastKilled, int count) {
		ShadowToast.reset();
		Util.killProcess(app(), 0);
		assertEquals(lastKilled, shadowOf(am()).getBackgroundPackage());
		assertEquals(1, ShadowToast.shownToastCount());
		assertEquals(count + " apps closed", ShadowToast.getTextOfLatestToast().split(",")[0]);
	}

	@Test
	public void sparesAppWhitelistRecentAndSmall() {
		List<ActivityManager.RecentTaskInfo> recent = new ArrayList<ActivityManager.RecentTaskInfo>();
		recent.add(task("com.r1"));
		recent.add(task("com.r2"));
		shadowOf(am()).setRecentTasks(recent);
		// Only the first recent task, r1, is spared, so r2 stays a candidate.
		prefs().edit().putString("recent_application_is_run_not_kill", "1").commit();
		// candidates big, r2, small average 3000 kB: 75% spares small
		boost("com.r2", 2);
		prefs().edit().putString("level_memory", "0").commit();
		// Level 0 makes the threshold 0, so small dies too; it comes last in process order, giving
		// three.
		boost("com.small", 3);
	}

	@Test
	public void reportPerSource() {
		// Keys are listed by source number 0 to 5 as killProcess maps them, so sources 1 and 5
		// both read report_automatically.
		String[] keys = { "report", "report_automatically", "report_widget_overlay", "report_widget",
				"report_notification", "report_automatically" };
		for (int source = 0; source < keys.length; source++) {
			for (String k : keys) {
				// First only the source's own key is off, expecting no toast, then only it is on,
				// expecting one, which proves each source reads exactly its key.
				prefs().edit().putString(k, k.equals(keys[source]) ? "0" : "1").commit();
			}
			ShadowToast.reset();
			Util.killProcess(app(), source);
			assertEquals(keys[source], 0, ShadowToast.shownToastCount());
			for (String k : keys) {
				prefs().edit().putString(k, k.equals(keys[source]) ? "1" : "0").commit();
			}
			Util.killProcess(app(), source);
			assertEquals(keys[source], 1, ShadowToast.shownToastCount());
		}
	}
}
