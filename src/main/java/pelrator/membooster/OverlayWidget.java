/*
 * Four seek bars are loaded from the default shared preferences, and one shared listener writes
 * each change back and pushes it to SystemViewService at once, so the floating indicator moves,
 * fades or resizes while the user drags.
 */
package pelrator.membooster;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.widget.SeekBar;

import pelrator.membooster.service.SystemViewService;
import pelrator.membooster.util.Config;

/**
 * Configures the floating indicator: position in thousandths of the screen, alpha 0-255 and size
 * 0.5 + progress / 10.
 */
public class OverlayWidget extends Activity {
	private SeekBar mSeekX;
	private SeekBar mSeekY;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_overlay_widget);
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
		// Only the X and Y bars are kept in fields, because a change to either one rewrites both
		// coordinates from their current progress.
		mSeekX = initSeekBar(R.id.seek_x, prefs.getInt("location_width", 450));
		mSeekY = initSeekBar(R.id.seek_y, prefs.getInt("location_height", 8));
		initSeekBar(R.id.seek_transparency, prefs.getInt("pelrator.membooster.config.transparency", 150));
		// Inverts size = 0.5 + progress / 10: a stored size of 1.2 gives round(0.7 * 10) = 7.
		initSeekBar(R.id.seek_size, Math.round((Config.get(this).getOverlayWidgetSize() - 0.5f) * 10));
	}

	private SeekBar initSeekBar(int id, int progress) {
		SeekBar seekBar = (SeekBar) findViewById(id);
		// Progress is set before the listener is attached, so loading the stored values writes
		// nothing back and does not move the indicator.
		seekBar.setProgress(progress);
		seekBar.setOnSeekBarChangeListener(mSeekBarListener);
		return seekBar;
	}

	private SeekBar.OnSeekBarChangeListener mSeekBarListener = new SeekBar.OnSeekBarChangeListener() {
		@Override
		public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
			SharedPreferences.Editor editor = PreferenceManager
					.getDefaultSharedPreferences(OverlayWidget.this).edit();
			switch (seekBar.getId()) {
			case R.id.seek_x:
			case R.id.seek_y:
				// Both coordinates are stored whichever bar moved, keeping the pair consistent.
				// Pixels multiply before dividing, so integer division loses little: progress 450
				// on a 1080-pixel-wide screen gives 450 * 1080 / 1000 = 486.
				editor.putInt("location_width", mSeekX.getProgress());
				editor.putInt("location_height", mSeekY.getProgress());
				DisplayMetrics metrics = new DisplayMetrics();
				getWindowManager().getDefaultDisplay().getMetrics(metrics);
				SystemViewService.updateView(OverlayWidget.this,
						mSeekX.getProgress() * metrics.widthPixels / 1000,
						mSeekY.getProgress() * metrics.heightPixels / 1000);
				break;
			case R.id.seek_transparency:
				editor.putInt("pelrator.membooster.config.transparency", progress);
				SystemViewService.updateTransparency(OverlayWidget.this, progress);
				break;
			case R.id.seek_size:
				// Progress 7 gives 0.5 + 0.7 = 1.2, stored as the string "1.2" rather than as a
				// float.
				float size = 0.5f + progress / 10f;
				editor.putString("size_notification", String.valueOf(size));
				SystemViewService.updateOverlayWidgetPadding(OverlayWidget.this, size);
				break;
			}
			// One commit covers whichever keys the switch put; a bar id that matches no case
			// commits an empty edit.
			editor.commit();
		}

		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {
		}

		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {
		}
	};
}
