/*
 * setLocale copies the resources' current configuration, sets the JVM default locale on the copy
 * and applies it to the context's resources, so later lookups through them use it; locale only
 * calls setLocale, and getLangCode reads the language back.
 */
package pelrator.membooster.util;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;

import java.util.Locale;

/**
 * Puts the app's locale, the device default, into the context's resources.
 */
public class LocaleUtil {
	public static void setLocale(Context context) {
		Resources res = context.getResources();
		Configuration conf = new Configuration(res.getConfiguration());
		conf.setLocale(Locale.getDefault());
		res.updateConfiguration(conf, res.getDisplayMetrics());
	}

	public static void locale(Context context) {
		setLocale(context);
	}

	public static String getLangCode(Context context) {
		return context.getResources().getConfiguration().locale.getLanguage();
	}
}
