/*
 * Keeps one SQLite table of process names behind a single shared instance, which getInstance
 * builds and opens for writing on first use. The inner open helper creates the table and seeds it
 * with a fixed list of package names. On upgrade it may add names and set a flag, then reruns the
 * same seeding. The public methods then add, test, list and delete names through the shared mDb
 * handle.
 */
package pelrator.membooster.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import pelrator.membooster.util.Config;

import java.util.ArrayList;

public class DataHelper {

	private final String TAG = "DataHelper";
	private final String DATABASE_NAME = "RAMBooster";
	/**
	 * Raising this makes the framework call onUpgrade with the stored older version on the next
	 * open.
	 */
	private static final int DATABASE_VERSION = 4;
	private static final String DATABASE_TABLE = "ListWhiteApp";
	private static final String DATABASE_CREATE = "create table if not exists "
			+ DATABASE_TABLE
			+ "(_id integer primary key autoincrement , ProcessName text);";
	private static final String COL_ID = "_id";
	private static final String COL_PROCESS_NAME = "ProcessName";

	private SQLiteDatabase mDb;
	private static DataHelper instance;
	private DatabaseHelper mDbhepler;
	private Context mContext;

	private DataHelper(Context context) {
		this.mContext = context;
	}

	/**
	 * Only the first caller's context is kept; later calls return the same open instance and
	 * ignore their argument.
	 */
	public static DataHelper getInstance(Context context) {
		if (instance == null) {
			instance = new DataHelper(context);
			instance.open();
		}
		return instance;
	}

	/**
	 * Instance field read by the inner helper's onCreate; each entry is inserted only if no row
	 * with that name exists yet.
	 */
	String[] seedPackages = { "org.adw.launcher", "com.fede.launcher",
			"com.nemustech.regina", "info.tikuwarez.launcher3",
			"com.spb.shell3d", "com.neomtel.mxhome",
			"com.cdproductions.apps.crazyhome", "org.zeam",
			"com.mobilemerit.wavelauncher", "com.morgoo.launcher",
			"com.duonys.transparentlauncher.premium", "com.vtlab.launcher",
			"com.gau.go.launcherex.theme.classic", "com.ss.launcher",
			"net.pierrox.lightning_launcher", "com.anddoes.launcher",
			"com.gau.go.launcherex", "com.gau.golauncherex.notification",
			"com.gau.go.launcherex.theme.blue",
			"com.gau.go.launcherex.theme.windows7", "com.android.launcher",
			"com.htc.launcher", "com.lge.launcher", "com.sonyericsson.home",
			"com.sec.android.app.twlauncher", "pelrator.memboosterpro",
			"pelrator.membooster" };

	public class DatabaseHelper extends SQLiteOpenHelper {

		public DatabaseHelper(Context context, String name,
				SQLiteDatabase.CursorFactory factory, int version) {
			super(context, name, factory, version);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			db.execSQL(DATABASE_CREATE);
			for (String st : seedPackages) {
				// mDb is not yet assigned while the framework runs onCreate inside
				// getWritableDatabase, so the lookup must use the db passed in.
				if (!CheckDataDb(st, db)) {
					ContentValues cv = new ContentValues();
					cv.put(COL_PROCESS_NAME, st);
					db.insert(DATABASE_TABLE, null, cv);
				}
			}

		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			// From version 2 it adds two names and sets the old-version flag, and from version 3
			// it only sets the flag. Any other old version skips both. For example, from 2 both
			// names go in, the flag is set, then onCreate adds any missing seeds.
			switch (oldVersion) {
			case 2:
			 String[] listApp = { "pelrator.membooster", "pelrator.memboosterpro" };
								for (String st : listApp) {
								if (!CheckDataDb(st, db)) {
				ContentValues cv = new ContentValues();
				cv.put(COL_PROCESS_NAME, st);
				db.insert(DATABASE_TABLE, null, cv);
			}
		 }

			// fall through: version 2 is also older than version 4

		case 3:
			// A failure to set the flag is swallowed so the upgrade still reaches onCreate.
			try {
				Config.get(mContext).setVersion3OrOlder(true);
			} catch (Throwable e) {
			}
			}
			// The table is created only if absent and existing seeds are skipped, so rerunning
			// onCreate here only fills gaps.
			onCreate(db);
		}

	}


	// ham mo db
	private DataHelper open() {
		 mDbhepler = new DatabaseHelper(mContext, DATABASE_NAME, null, DATABASE_VERSION);		 
		 // Triggers onCreate or onUpgrade when the database file is new or older than
		 // DATABASE_VERSION.
		 mDb = mDbhepler.getWritableDatabase();
		 
		return this;
	}



	// ham them du lieu
	public long CreateData(String ProcessName) {
		ContentValues cv = new ContentValues();
		cv.put(COL_PROCESS_NAME, ProcessName);
		// There is no duplicate check, so inserting a name that already exists adds a second row;
		// returns the new row id, or -1 if the insert fails.
		return mDb.insert(DATABASE_TABLE, null, cv);
	}

	// ham kiem tra

	public boolean CheckData(String ProcessName) {
		// Concatenating an empty string turns a null name into the text "null", so that is what
		// gets matched; true means at least one row has the name.
		Cursor cur = mDb.query(DATABASE_TABLE, new String[] { COL_PROCESS_NAME },
				COL_PROCESS_NAME + "=?", new String[] { ProcessName + "" }, null,
				null, null);

		boolean res = false;
		if (cur != null)
			try {
				if (cur.moveToFirst()) {
					res = true;
				}
			} finally {
				cur.close();
			}
		return res;
	}

	/**
	 * Same lookup as CheckData but against a given database, for use inside the helper's
	 * callbacks.
	 */
	public boolean CheckDataDb(String ProcessName, SQLiteDatabase db) {
		Cursor cur = db.query(DATABASE_TABLE, new String[] { COL_PROCESS_NAME },
				COL_PROCESS_NAME + "=?", new String[] { ProcessName + "" }, null,
				null, null);

		boolean res = false;
		if (cur != null)
			try {
				if (cur.moveToFirst()) {
					res = true;
				}
			} finally {
				cur.close();
			}
		return res;
	}

	// ham hien thi
	public ArrayList<String> showData() {
		// Returns names in the order the query yields them; an empty table gives an empty list.
		Cursor cur = mDb.query(DATABASE_TABLE, new String[] { COL_PROCESS_NAME },
				null, null, null, null, null);
		ArrayList<String> mListApp = new ArrayList<String>();
		if (cur != null) {
			if (cur.moveToFirst()) {
				do {

					mListApp.add(cur.getString(0));
					

				} while (cur.moveToNext());
			}
			cur.close();
		}
		return mListApp;

	}

	// ham xoa
	public boolean DeleteData(String ProcessName) {
		// Removes every row with the name, duplicates included, and returns true if any were
		// removed.
		return mDb.delete(DATABASE_TABLE, COL_PROCESS_NAME + "=?",
				new String[] { ProcessName }) > 0;
	}


}
