/*
 * Wraps common Android launches so callers need not build intents themselves: one of the app's own
 * screens, a mail draft, a store page or URL, or an app's system details. Each launcher catches
 * any Throwable and prints it, so a missing target such as an ActivityNotFoundException never
 * reaches the caller. Only the two startActivity overloads report success, through their return
 * value. Store links come from string resource patterns filled in with the package or developer
 * id, and isIntentAvailable lets a caller check beforehand whether any activity would answer an
 * intent.
 */
package pelrator.membooster.util;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.provider.Settings;
import android.text.TextUtils;

import pelrator.membooster.R;

import java.util.List;

public class Intents {
    @SuppressWarnings("unchecked")
    public static boolean startActivity(Context activity, Class clazz) {
        boolean existed = false;
        try {
            Intent i = new Intent(activity, clazz);
            activity.startActivity(i);
            existed = true;
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return existed;
    }

    @SuppressWarnings("unchecked")
    public static boolean startActivity(Activity activity, Class clazz, int id) {
        boolean existed = false;
        try {
            Intent i = new Intent(activity, clazz);
            activity.startActivityForResult(i, id);
            existed = true;
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return existed;
    }

    public static void startEmailIntent(Context context, String email,
                                        String subject, String text) {
        try {
            Intent emailIntent = new Intent(Intent.ACTION_SEND);
            emailIntent.setType("text/plain");
            // EXTRA_EMAIL expects an array of addresses, so the single address is wrapped in one.
            emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{email});
            emailIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
            emailIntent.putExtra(Intent.EXTRA_TEXT, text);
            // FLAG_ACTIVITY_NEW_TASK lets a non-Activity Context, such as a service, start the
            // mail app.
            emailIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(emailIntent);
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    public static void startMarketAppActivity(Context activity, String packageName) {
        try {
            // getString substitutes the package name into the resource pattern to form the store
            // URI.
            Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(activity.getString(
                    R.string.common_market_app_pattern, packageName)));
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            activity.startActivity(i);
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    public static void startMarketDevActivity(Context activity, String developerId) {
        try {
            Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(activity.getString(
                    R.string.common_market_dev_pattern, developerId)));
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            activity.startActivity(i);
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    public static void openUrl(Context context, String url) {
        try {
            Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(i);
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    public static void openUrl(Context context, int urlId) {
        openUrl(context, context.getString(urlId));
    }

    public static Intent getLaunchIntent(String packageName, String activityName) {
        Intent i = new Intent(Intent.ACTION_MAIN);
        i.addCategory(Intent.CATEGORY_LAUNCHER);
        i.setComponent(new ComponentName(packageName, activityName));
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return i;
    }

    /**
     * Unlike startMarketAppActivity, no NEW_TASK flag is added, since a result is not delivered
     * back from an activity started in a new task.
     */
    public static void startMarketAppActivityForResult(Activity activity,
                                                       String pkg, int requestCode) {
        try {
            Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(activity.getString(
                    R.string.common_market_app_pattern, pkg)));
            activity.startActivityForResult(i, requestCode);
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    /**
     * Tries the public app-details settings action first. Only if that throws does it fall back to
     * naming the settings component directly, with the package in a "pkg" extra; a second failure
     * is only logged.
     */
    public static void showPackageDetail(Context activity, String packageName) {
    	boolean succeeded = false;
        try {
            Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            intent.setData(Uri.parse("package:" + packageName));
            activity.startActivity(intent);
            succeeded = true;
        } catch (Throwable t1) {
        	succeeded = false;
        	t1.printStackTrace();
        }

        if (! succeeded)
        {
            try {
                Intent intent = new Intent();
                intent.setClassName("com.android.settings", "com.android.settings.InstalledAppDetails");
                intent.putExtra("pkg", packageName);
                activity.startActivity(intent);
            }
            catch (Throwable t2) {
                t2.printStackTrace();
            }
        }
    }

	public static boolean isIntentAvailable(Context context, String action, String mimeType,
			String type)
	{
	    final PackageManager packageManager = context.getPackageManager();
		Intent intent = new Intent(action);
		// The type argument serves as the URI scheme. When both type and mimeType are given,
		// setDataAndType is needed because setData and setType each clear the other. With neither
		// given, only the action is matched.
		if (!TextUtils.isEmpty(type)&&!TextUtils.isEmpty(mimeType))
		{
			Uri uri = Uri.parse(type+"://hyper/faker");
			intent.setDataAndType(uri,mimeType);
		} else
		if (!TextUtils.isEmpty(type))
		{
			Uri uri = Uri.parse(type+"://hyper/faker");
			intent.setData(uri);
		} else if (!TextUtils.isEmpty(mimeType))
		{
			intent.setType(mimeType);
		}
		// MATCH_DEFAULT_ONLY counts only activities that accept CATEGORY_DEFAULT, the same set
		// startActivity could resolve, so true means launching this intent would find a handler.
		List<ResolveInfo> list = packageManager.queryIntentActivities(intent, 
				PackageManager.MATCH_DEFAULT_ONLY);
		return list.size() > 0;
	}
}
