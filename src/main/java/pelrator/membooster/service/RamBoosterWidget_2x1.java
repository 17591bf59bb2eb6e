/*
 * Drives the two-cell widget. onUpdate samples free memory and the running-app count and hands
 * them to updateWidgetInfo_2x1, which builds the views and pushes them to every instance. Its two
 * buttons broadcast boost and show-running actions to SchedulerReceiver rather than to this
 * provider. When the auto-refresh preference is off, the count and memory labels are hidden;
 * otherwise they are coloured from the theme and filled in.
 */
package pelrator.membooster.service;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.text.format.Formatter;
import android.view.View;
import android.widget.RemoteViews;

import com.mivavan.common.pref.MCStringPreference;

import pelrator.membooster.R;
import pelrator.membooster.util.ThemeUtil;
import pelrator.membooster.util.Util;

public class RamBoosterWidget_2x1 extends AppWidgetProvider {

	Context context;

	public void onUpdate(Context context, AppWidgetManager appWidgetManager,
			int[] appWidgetId) {
		super.onUpdate(context, appWidgetManager, appWidgetId);
		this.context = context;
		long memoryFreeSize = Util.getAvailMemory(context);		
		int countApp = Util.countAppRunning(context);
		updateWidgetInfo_2x1(context, memoryFreeSize, countApp);
	}

	/**
	 * Takes free memory in bytes and the app count, so a caller that already has them can refresh
	 * the widget directly.
	 */
	public static void updateWidgetInfo_2x1(Context context,
			long memoryFreeSize, int countApp) {
		RemoteViews remoteViews = new RemoteViews(context.getPackageName(),
				R.layout.main_widget_2x1);

		Intent active = new Intent(context, SchedulerReceiver.class);
		active.setAction("pelrator.membooster.action.BOOSTER_BY_WIDGET");
		PendingIntent mPendView = PendingIntent.getBroadcast(context, 0,
				active, 0);

		Intent active1 = new Intent(context, SchedulerReceiver.class);
		active1.setAction("pelrator.membooster.action.SHOW_RUNNING_APP_BY_WIDGET");
		// Both use request code 0; their different actions keep them apart as separate pending
		// intents.
		PendingIntent mPendView1 = PendingIntent.getBroadcast(context, 0,
				active1, 0);

		remoteViews.setOnClickPendingIntent(R.id.boosteWidget_2x1, mPendView);
		remoteViews.setOnClickPendingIntent(R.id.imViewRunning_2x1, mPendView1);
		// Button images come from theme selectors, so they follow the theme even when the labels
		// are hidden.
		remoteViews.setImageViewResource(R.id.imViewRunning_2x1,
				ThemeUtil.getSelecterRunning(context));
		remoteViews.setImageViewResource(R.id.boosteWidget_2x1, ThemeUtil.getSelecterBooster(context));

		if (!Util.getPreferenceBoolean(context,
				"auto_refresh_widget", true)) {
			remoteViews.setViewVisibility(R.id.txtAppRunning_2x1, View.GONE);
			remoteViews.setViewVisibility(R.id.txtRamFree_2x1, View.GONE);
			remoteViews.setViewVisibility(R.id.txt_count_AppRunning_2x1,
					View.GONE);
		} else {
			remoteViews.setViewVisibility(R.id.txtAppRunning_2x1, View.VISIBLE);
			remoteViews.setViewVisibility(R.id.txtRamFree_2x1, View.VISIBLE);
			remoteViews
					.setTextColor(
							R.id.txtRamFree_2x1,
							context.getResources().getColor(
									ThemeUtil.getColorTextRamWg(context)));
			remoteViews.setViewVisibility(R.id.txt_count_AppRunning_2x1,
					View.VISIBLE);
			remoteViews.setTextColor(R.id.txt_count_AppRunning_2x1, context
					.getResources().getColor(ThemeUtil.getColorTextRunningWg(context)));
			// The green theme gets a fixed green count colour; every other theme, including the
			// default, uses the theme's running colour.
			String theme = new MCStringPreference(context,"pelrator.membooster.theme.key").getValue("pelrator.membooster.theme.default");
			if(theme.equals("pelrator.membooster.theme.green")){
				remoteViews.setTextColor(R.id.txtAppRunning_2x1,context.getResources().getColor(R.color.text_widget_number_active_green));
			}else{
			remoteViews.setTextColor(R.id.txtAppRunning_2x1, context
					.getResources().getColor(ThemeUtil.getColorTextRunningWg(context)));
			}
			remoteViews.setTextViewText(R.id.txtAppRunning_2x1, countApp + "");
			// Free memory is rounded down to whole MiB before display; for example, 500,000,000
			// bytes gives 476 and shows as 499,122,176 bytes.
			long ramAvai = memoryFreeSize / 1048576L;
			remoteViews.setTextViewText(R.id.txtRamFree_2x1, Formatter
					.formatShortFileSize(context, ramAvai * 1048576L));
		}
		// Pushed to all instances of this provider, whichever branch set the labels.
		AppWidgetManager appWidgetManager = AppWidgetManager
				.getInstance(context);
		appWidgetManager.updateAppWidget(new ComponentName(context,
				RamBoosterWidget_2x1.class), remoteViews);
	}
}
