/*
 * The theme is applied before the activity is created, the memory gauge is redrawn on every resume
 * and after each boost, and the four image buttons take their pictures from the theme and open the
 * matching screens.
 */
package pelrator.membooster;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;

import pelrator.membooster.util.Intents;
import pelrator.membooster.util.ThemeUtil;
import pelrator.membooster.util.Util;
import pelrator.membooster.view.ClockControlView;

/**
 * Launcher screen: memory gauge with the boost button and four buttons to the other screens.
 */
public class RamBoosterActivity extends Activity implements View.OnClickListener {
	/**
	 * The order must match the image array from ThemeUtil.getImageMain, since images[i] is put on
	 * BUTTON_IDS[i].
	 */
	private static final int[] BUTTON_IDS = {R.id.btn_setting, R.id.btn_help, R.id.btn_clear_cache,
			R.id.btn_running_app};
	private ClockControlView mClockView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// setTheme has to run before super.onCreate and setContentView for the theme to reach the
		// inflated views.
		setTheme(ThemeUtil.getThemeSherlock(this));
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		getWindow().setBackgroundDrawable(ThemeUtil.getBackGroupMain(this));

		mClockView = (ClockControlView) findViewById(R.id.clock_view);
		mClockView.setOnClickBooster(new ClockControlView.OnClickListener() {
			@Override
			public void onClickBooster() {
				// Source 0 marks the boost button, so Util.killProcess picks the "report"
				// preference for its toast; the gauge then re-reads free memory.
				Util.killProcess(RamBoosterActivity.this, 0);
				refreshMemory();
			}
		});
		int[] images = ThemeUtil.getImageMain(this);
		for (int i = 0; i < BUTTON_IDS.length; i++) {
			ImageButton button = (ImageButton) findViewById(BUTTON_IDS[i]);
			button.setImageResource(images[i]);
			button.setOnClickListener(this);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		refreshMemory();
	}

	private void refreshMemory() {
		// Free bytes become whole MB and are compared with total MB from readTotalRam: 1024 MB
		// free of 4096 gives 100 - 25 = 75 percent used.
		long freeMb = Util.getAvailMemory(this) / 1048576L;
		double usedPercent = 100 - freeMb * 100.0 / Util.readTotalRam(this);
		mClockView.setPercent(usedPercent, freeMb + "");
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_setting:
			Intents.startActivity(this, SettingActivity.class);
			break;
		case R.id.btn_help:
			Intents.startActivity(this, HelpActivity.class);
			break;
		case R.id.btn_clear_cache:
			Intents.startActivity(this, ClearCacheActivity.class);
			break;
		case R.id.btn_running_app:
			Intents.startActivity(this, RunningAppActivity.class);
			break;
		}
	}
}
