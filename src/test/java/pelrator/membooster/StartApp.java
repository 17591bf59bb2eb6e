/*
 * Starts one activity the way a launcher would and shows what it displays. The memory figures come
 * from this machine, through machineMemory, and are set before the activity is built. The main
 * looper is then idled, and the window's decor view is walked by printTexts. Finally that view is
 * drawn into a bitmap and saved as a PNG, so the steps must run in this order.
 */
package pelrator.membooster;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.Paths;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start command (README): opens the manifest's MAIN/LAUNCHER activity, or the activity named
 * by -Dactivity (".SettingActivity" or a full class name), as a phone would, prints the texts it
 * shows and writes a PNG of its screen under target/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

	@Test
	public void start() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		String name = System.getProperty("activity", "");
		// An empty property takes the package's launch intent. A name that starts with "." has the
		// app's package name put in front of it; any other name is used as given.
		Intent intent = name.isEmpty() ? app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())
				: new Intent().setClassName(app, name.startsWith(".") ? app.getPackageName() + name : name);
		// Set before buildActivity, so that any memory read during create or resume sees this
		// machine's totals rather than zeros.
		shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setMemoryInfo(machineMemory());
		// asSubclass throws ClassCastException when the named class is not an Activity.
		Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
		Activity activity = Robolectric.buildActivity(cls, intent).setup().get();
		// Runs the messages posted during setup, so that the printed texts and the drawn screen
		// include what they change.
		shadowOf(Looper.getMainLooper()).idle();
		View root = activity.getWindow().getDecorView();
		System.out.println("Started " + cls.getName());
		printTexts(root);
		// Uses the decor view's laid-out size; createBitmap rejects a width or height of 0.
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		String file = "target/screen-" + cls.getSimpleName() + ".png";
		FileOutputStream out = new FileOutputStream(file);
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		System.out.println("Screen written to " + file);
	}

	/** The memory figures a phone reports, taken from this machine. */
	private static ActivityManager.MemoryInfo machineMemory() throws Exception {
		ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
		// A line such as "MemTotal:   2048 kB" splits into "MemTotal:", "2048" and "kB", and 2048
		// kB times 1024 gives 2097152 bytes. A key that is missing leaves its field at 0, and
		// readAllLines throws where /proc/meminfo does not exist.
		for (String line : Files.readAllLines(Paths.get("/proc/meminfo"))) {
			String[] f = line.split("\\s+");
			if (f[0].equals("MemTotal:")) {
				info.totalMem = Long.parseLong(f[1]) * 1024;
			} else if (f[0].equals("MemAvailable:")) {
				info.availMem = Long.parseLong(f[1]) * 1024;
			}
		}
		return info;
	}

	private static void printTexts(View v) {
		// Returning here skips the whole subtree, so texts inside an INVISIBLE or GONE parent are
		// never printed.
		if (v.getVisibility() != View.VISIBLE) {
			return;
		}
		// Empty texts are left out; the rest print depth-first, in child order.
		if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
			System.out.println("  " + ((TextView) v).getText());
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				printTexts(((ViewGroup) v).getChildAt(i));
			}
		}
	}
}
