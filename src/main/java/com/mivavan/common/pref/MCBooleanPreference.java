/*
 * Reads and writes one boolean under a fixed key in the context's default shared preferences;
 * getValue returns def while the key is unset, and setValue commits synchronously before
 * returning.
 */
package com.mivavan.common.pref;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class MCBooleanPreference {
	private SharedPreferences mPrefs;
	private String mKey;

	public MCBooleanPreference(Context context, String key) {
		mPrefs = PreferenceManager.getDefaultSharedPreferences(context);
		mKey = key;
	}

	public boolean getValue(boolean def) {
		return mPrefs.getBoolean(mKey, def);
	}

	public void setValue(boolean value) {
		mPrefs.edit().putBoolean(mKey, value).commit();
	}
}
