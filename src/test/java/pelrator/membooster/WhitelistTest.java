/*
 * Robolectric tests of WhitelistAppActivity, with a running list of the app itself and com.a, plus
 * com.i installed but not running. The list is filled by a worker thread, so open and await spin
 * the looper until a new adapter appears. Row checkboxes and item clicks are checked against
 * DataHelper's whitelist table and against the intents they start. A last test builds a version-2
 * database first, so that DataHelper's upgrade path runs.
 */
package pelrator.membooster;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.database.sqlite.SQLiteDatabase;
import android.text.format.Formatter;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import pelrator.membooster.db.DataHelper;
import pelrator.membooster.util.Config;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static pelrator.membooster.TestSupport.*;

@RunWith(RobolectricTestRunner.class)
public class WhitelistTest {
	private WhitelistAppActivity mA;
	private ListView mList;

	@Before
	public void setUp() throws Exception {
		newProcess();
		running(process(app().getPackageName(), "Me", 10, 2000), process("com.a", "A", 11, 3000));
		install("com.i", "I", 0);
	}

	private void open() {
		mA = Robolectric.buildActivity(WhitelistAppActivity.class).setup().get();
		mList = (ListView) mA.findViewById(R.id.listView1);
		await(null);
	}

	/** Idles until the worker thread has posted a new adapter. */
	private void await(ListAdapter old) {
		// Thread.yield lets the worker run, and idle delivers its post to the list. The limit of a
		// million rounds keeps a worker that never posts from hanging the test forever.
		for (int i = 0; i < 1000000 && (mList.getAdapter() == null || mList.getAdapter() == old); i++) {
			Thread.yield();
			idle();
		}
	}

	private CheckBox box(String pkg) {
		return (CheckBox) row(mList, pkg).findViewById(R.id.checkbox);
	}

	@Test
	public void listsAppsAndTicksWhitelist() {
		// com.n is installed without a label or a launcher activity.
		PackageInfo p = new PackageInfo();
		p.packageName = "com.n";
		p.applicationInfo = new ApplicationInfo();
		p.applicationInfo.packageName = "com.n";
		p.applicationInfo.flags = ApplicationInfo.FLAG_INSTALLED;
		shadowOf(app().getPackageManager()).installPackage(p);
		open();
		DataHelper db = DataHelper.getInstance(app());
		// The row shows mem_text followed by the 3000 kB PSS formatted as bytes.
		assertEquals(app().getString(R.string.mem_text) + Formatter.formatFileSize(app(), 3000 * 1024L),
				((TextView) row(mList, "com.a").findViewById(R.id.memory_use)).getText().toString());
		// com.i is not running, so it has no row until bnShowApp is clicked.
		assertNull(row(mList, "com.i"));
		mList.findViewById(R.id.bnShowApp).performClick();
		assertEquals(4, mList.getAdapter().getCount());
		// Each click toggles the package's whitelist row in the database.
		box("com.i").performClick();
		assertTrue(db.CheckData("com.i"));
		box("com.i").performClick();
		assertFalse(db.CheckData("com.i"));
		// The app's own box cannot be unticked: it stays checked and stored, and a toast explains
		// why.
		box(app().getPackageName()).performClick();
		assertTrue(box(app().getPackageName()).isChecked());
		assertTrue(db.CheckData(app().getPackageName()));
		assertTrue(ShadowToast.getTextOfLatestToast().endsWith("must stay in the whitelist"));
		assertTrue(db.CheckData("com.android.launcher"));
		assertFalse(Config.get(app()).isVersion3OrOlder());
	}

	/**
	 * The key_action_onclick_app preference picks what an item click does. The result is the next
	 * started activity, or null when the action starts none.
	 */
	private Intent click(String action) {
		prefs().edit().putString("key_action_onclick_app", action).commit();
		View v = row(mList, "com.a");
		int pos = mList.getPositionForView(v);
		mList.performItemClick(v, pos, pos);
		return shadowOf(mA).getNextStartedActivity();
	}

	@Test
	public void clickActions() {
		open();
		DataHelper db = DataHelper.getInstance(app());
		click("0");
		// Action "0" asks through a dialog, and its item 1 whitelists the app.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		assertTrue(db.CheckData("com.a"));
		click("2");
		assertFalse(db.CheckData("com.a"));
		Intent i = click("1");
		assertEquals("android.settings.APPLICATION_DETAILS_SETTINGS " + "package:com.a", i.getAction() + " " + i.getData());
		assertEquals("com.a.Main", click("3").getComponent().getClassName());
		i = click("5");
		assertEquals(Intent.ACTION_DELETE + " package:com.a", i.getAction() + " " + i.getData());
		// The old adapter is kept so that await waits for the reload that follows killing com.a.
		ListAdapter old = mList.getAdapter();
		click("4");
		assertEquals("com.a", shadowOf(am()).getBackgroundPackage());
		await(old);
		assertNotSame(old, mList.getAdapter());
		assertNotNull(row(mList, "com.a"));
		// A reload must not add a second footer.
		assertEquals(1, mList.getFooterViewsCount());
	}

	@Test
	public void upgradeFromVersion2() {
		// "RAMBooster" is the database name DataHelper opens. It is created here at version 2 with
		// the old ListWhiteApp table, so getInstance upgrades it.
		SQLiteDatabase old = app().openOrCreateDatabase("RAMBooster", 0, null);
		old.execSQL("create table ListWhiteApp(_id integer primary key autoincrement, ProcessName text)");
		old.execSQL("insert into ListWhiteApp(ProcessName) values('com.x')");
		old.setVersion(2);
		old.close();
		DataHelper db = DataHelper.getInstance(app());
		assertTrue(db.CheckData("com.x") && db.CheckData(app().getPackageName()) && db.CheckData("pelrator.memboosterpro"));
		assertTrue(Config.get(app()).isVersion3OrOlder());
	}
}
