/*
 * Configuration screen for a home screen widget. When the pro version is present, it immediately
 * reports success for the widget id it was given. Otherwise it shows a prompt whose buy button
 * opens the store page of the target package and whose cancel button simply closes the screen.
 */
package pelrator.membooster;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

import pelrator.membooster.util.Intents;

public class BuyProWidgetActivity extends Activity {
	Context context = this;
	int mAppWidgetId = AppWidgetManager.INVALID_APPWIDGET_ID;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Set first so that leaving by any path other than the pro branch, including back or
		// either button, tells the host the widget was not configured.
		setResult(RESULT_CANCELED);

		Intent intent = getIntent();
		Bundle extras = intent.getExtras();
		if (extras != null) {
			mAppWidgetId = extras.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
		}

		if (RamBoosterApplication.hasPro(this)) {
			Intent resultValue = new Intent();
			resultValue.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, mAppWidgetId);
			setResult(RESULT_OK, resultValue);
			finish();
		}
		else {
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			setContentView(R.layout.activity_widget_buy_pro);
			findViewById(R.id.btBuyProWg).setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intents.startMarketAppActivity(getApplicationContext(), getString(R.string.target_package));
					finish();
				}
			});

			findViewById(R.id.btCancelWg).setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					finish();
				}
			});
		}
	}
}
