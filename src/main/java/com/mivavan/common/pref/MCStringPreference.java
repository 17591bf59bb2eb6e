/*
 * Reads and writes one string under a fixed key in the default shared preferences; getValue
 * returns def while the key is unset, and setValue commits before returning.
 */
package com.mivavan.common.pref;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class MCStringPreference {
	private SharedPreferences mPrefs;
	private String mKey;

	public MCStringPreference(Context context, String key) {
		mPrefs = PreferenceManager.getDefaultSharedPreferences(context);
		mKey = key;
	}

	public String getValue(String def) {
		return mPrefs.getString(mKey, def);
	}

	public void setValue(String value) {
		mPrefs.edit().putString(mKey, value).commit();
	}
}
