/*
 * Reads and writes one int in the default shared preferences, resolving the resource id to the key
 * string once in the constructor; getValue returns def while unset, and setValue commits
 * synchronously.
 */
package com.mivavan.common.pref;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * The key is the id of a string resource holding the preference name.
 */
public class MCIntegerPreference {
	private SharedPreferences mPrefs;
	private String mKey;

	public MCIntegerPreference(Context context, int key) {
		mPrefs = PreferenceManager.getDefaultSharedPreferences(context);
		mKey = context.getString(key);
	}

	public int getValue(int def) {
		return mPrefs.getInt(mKey, def);
	}

	public void setValue(int value) {
		mPrefs.edit().putInt(mKey, value).commit();
	}
}
