/*
 * Replaces the per-process memory answers that the app's code gets from ActivityManager. Tests
 * store a PSS value for each pid through TestSupport.process. The static map is cleared by the
 * resetter between tests.
 */
package pelrator.membooster.shadows;

import android.app.ActivityManager;
import android.os.Debug;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;
import org.robolectric.shadows.ShadowActivityManager;

import java.util.HashMap;
import java.util.Map;

/**
 * Stands for a phone's per-process memory: getProcessMemoryInfo answers each pid with the PSS
 * (kB) that setPss gave it, 0 for any other pid, where the host answers null.
 */
@Implements(ActivityManager.class)
public class ShadowPhoneActivityManager extends ShadowActivityManager {
	private static final Map<Integer, Integer> sPss = new HashMap<Integer, Integer>();

	public static void setPss(int pid, int kB) {
		sPss.put(pid, kB);
	}

	@Implementation
	protected Debug.MemoryInfo[] getProcessMemoryInfo(int[] pids) {
		Debug.MemoryInfo[] infos = new Debug.MemoryInfo[pids.length];
		for (int i = 0; i < pids.length; i++) {
			infos[i] = new Debug.MemoryInfo();
			Integer pss = sPss.get(pids[i]);
			// The value goes into otherPss, and the other PSS fields stay 0, so the total PSS read
			// from each MemoryInfo equals the value set.
			infos[i].otherPss = pss == null ? 0 : pss;
		}
		return infos;
	}

	@Resetter
	public static void reset() {
		sPss.clear();
	}
}
