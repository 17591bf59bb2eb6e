/*
 * Reads and writes one long under a fixed key in the default shared preferences; getValue returns
 * def while the key is unset, and setValue commits before returning.
 */
package com.mivavan.common.pref;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class MCLongPreference {
	private SharedPreferences mPrefs;
	private String mKey;

	public MCLongPreference(Context context, String key) {
		mPrefs = PreferenceManager.getDefaultSharedPreferences(context);
		mKey = key;
	}

	public long getValue(long def) {
		return mPrefs.getLong(mKey, def);
	}

	public void setValue(long value) {
		mPrefs.edit().putLong(mKey, value).commit();
	}
}
