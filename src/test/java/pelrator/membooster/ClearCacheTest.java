/*
 * Exercises ClearCacheActivity under Robolectric with three fake installed apps holding caches of
 * 1 MB, 3 GB and nothing, checking the rows, the clear-all button text, the rescan after the app
 * details screen returns, a list passed by intent extras, and the reactions to a data-cleared
 * broadcast and to clear all.
 */
package pelrator.membooster;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;
import android.text.format.Formatter;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static pelrator.membooster.TestSupport.*;

@RunWith(RobolectricTestRunner.class)
public class ClearCacheTest {
	/**
	 * 3 << 30 = 3,221,225,472 does not fit an int, hence the long shift.
	 */
	private static final long GB3 = 3L << 30;

	@Before
	public void setUp() throws Exception {
		newProcess();
		install("com.a", "Alpha", 1 << 20);
		install("com.b", "Beta", GB3);
		install("com.c", "Gamma", 0);
	}

	private ClearCacheActivity open(Intent intent) {
		return load(Robolectric.buildActivity(ClearCacheActivity.class, intent).setup().get());
	}

	/** Idles until the scan and the label loading are over. */
	private ClearCacheActivity load(Activity a) {
		// Loading is over once progress_loading stops being VISIBLE; the loop idles at most 20
		// seconds, so a hung scan fails the assert instead of hanging the test.
		View progress = a.findViewById(R.id.progress_loading);
		long end = System.currentTimeMillis() + 20000;
		while (progress.getVisibility() == View.VISIBLE && System.currentTimeMillis() < end) {
			idle();
		}
		// GONE is required, so a bar left INVISIBLE also fails.
		assertEquals(View.GONE, progress.getVisibility());
		return (ClearCacheActivity) a;
	}

	private ListView list(Activity a) {
		return (ListView) a.findViewById(android.R.id.list);
	}

	/** Rows as "title size". */
	private String rows(Activity a) {
		ListView list = list(a);
		ArrayList<String> rows = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			// Each row is built through the adapter's getView with no recycled view, reading its
			// title and text1 texts.
			View v = list.getAdapter().getView(i, null, list);
			rows.add(((TextView) v.findViewById(android.R.id.title)).getText() + " "
					+ ((TextView) v.findViewById(android.R.id.text1)).getText());
		}
		return rows.toString();
	}

	private String size(long bytes) {
		return Formatter.formatFileSize(app(), bytes);
	}

	private String button(Activity a) {
		return ((Button) a.findViewById(R.id.action_clear_all)).getText().toString();
	}

	@Test
	public void scanListsLargestFirstAndRescansAfterDetails() throws Exception {
		ClearCacheActivity a = open(null);
		// Gamma, with no cache, is left out and Beta precedes Alpha by size; the button shows
		// their sum, 3 GB plus 1 MB.
		assertEquals("[Beta " + size(GB3) + ", Alpha " + size(1 << 20) + "]", rows(a));
		assertEquals(a.getString(R.string.clear_cache_, size(GB3 + (1 << 20))), button(a));

		ListView list = list(a);
		// Clicking the first row, Beta, must open the app details settings for com.b for a result.
		list.performItemClick(null, 0, 0);
		ShadowActivity.IntentForResult details = shadowOf(a).getNextStartedActivityForResult();
		assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, details.intent.getAction());
		assertEquals("package:com.b", details.intent.getDataString());
		// Beta's cache is set to zero before the result arrives, so the rescan that follows drops
		// its row.
		install("com.b", "Beta", 0);
		shadowOf(a).receiveResult(details.intent, Activity.RESULT_OK, null);
		load(a);
		assertEquals("[Alpha " + size(1 << 20) + "]", rows(a));
	}

	@Test
	public void extrasListWithoutScan() {
		Intent i = new Intent(app(), ClearCacheActivity.class)
				.putStringArrayListExtra("pkgs", new ArrayList<String>(Arrays.asList("com.c", "x.y")))
				.putExtra("cs", new long[] { 1000, 5000 }).putExtra("tcs", 6000L);
		ClearCacheActivity a = open(i);
		// The rows come from the pkgs and cs extras: x.y with 5000 precedes Gamma with 1000, an
		// uninstalled package shows its raw name, and the button shows tcs.
		assertEquals("[x.y " + size(5000) + ", Gamma " + size(1000) + "]", rows(a));
		assertEquals(a.getString(R.string.clear_cache_, size(6000)), button(a));
	}

	@Test
	public void clearAllAndDataCleared() throws Exception {
		ClearCacheActivity a = open(null);
		// uid 10042 is mapped to com.a, so the broadcast's EXTRA_UID resolves to it and Alpha's
		// row disappears after idling.
		shadowOf(app().getPackageManager()).setPackagesForUid(10042, "com.a");
		app().sendBroadcast(new Intent(Intent.ACTION_PACKAGE_DATA_CLEARED, Uri.parse("package:com.a")).putExtra(Intent.EXTRA_UID, 10042));
		idle();
		assertEquals("[Beta " + size(GB3) + "]", rows(a));

		// Clear all must show the cache_cleared toast and finish the activity, and a new scan
		// afterwards lists no rows.
		a.findViewById(R.id.action_clear_all).performClick();
		assertEquals(a.getString(R.string.cache_cleared), ShadowToast.getTextOfLatestToast());
		assertTrue(a.isFinishing());
		assertEquals(0, list(open(null)).getAdapter().getCount());
	}
}
