/*
 * Drives the single-cell home screen widget. updateWidgetInfo builds one RemoteViews with two
 * click broadcasts back to this provider and a themed icon. If the auto-refresh preference allows,
 * it adds a free-memory indicator and label, then pushes the views to every instance. onReceive
 * turns the two click actions into a process kill or opening the running-app screen.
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

import com.mivavan.common.pref.MCBooleanPreference;

import pelrator.membooster.R;
import pelrator.membooster.RunningAppActivity;
import pelrator.membooster.util.ThemeUtil;
import pelrator.membooster.util.Util;

public class RamBoosterWidget extends AppWidgetProvider {
	/**
	 * Action strings that the widget's clicks send back to this provider; onReceive compares
	 * against them.
	 */
	public static String ACTION_WIDGET_RECEIVER = "ActionReceiverWidget";
	public static String ACTION_WIDGET_RECEIVER_SHOW_RUNNING_APP = "ActionReceiverWidget_show_running";
	Context context;

	public void onUpdate(Context context, AppWidgetManager appWidgetManager,
			int[] appWidgetIds) {
		super.onUpdate(context, appWidgetManager, appWidgetIds);
		this.context = context;
		updateWidgetInfo(context);
	}

	/**
	 * Static, so the widget can be refreshed outside onUpdate with only a Context.
	 */
	public static void updateWidgetInfo(Context context) {

		RemoteViews remoteViews = new RemoteViews(context.getPackageName(),
				R.layout.main_widget);
		Intent active = new Intent(context, RamBoosterWidget.class);
		active.setAction(ACTION_WIDGET_RECEIVER);
		// Both pending intents use request code 0 but differ in action, so the system keeps them
		// as separate intents.
		PendingIntent mPendView = PendingIntent.getBroadcast(context, 0,
				active, 0);
		remoteViews.setOnClickPendingIntent(R.id.imageViewWidget, mPendView);		
		remoteViews.setImageViewResource(R.id.imageViewWidget,ThemeUtil.getImageWidget(context));
		   // ham hien thi running app
		 
		   Intent activeRunning = new Intent(context,RamBoosterWidget.class);
		   activeRunning.setAction(ACTION_WIDGET_RECEIVER_SHOW_RUNNING_APP);
		   PendingIntent mPendViewRunning = PendingIntent.getBroadcast(context,0,activeRunning, 0);
		   remoteViews.setOnClickPendingIntent(R.id.imRefreshWidget, mPendViewRunning);
		   
		/** get memory **/
		   
		long ramAvai = Util.getAvailMemory(context) / 1048576L;
		long ramTotal = Util.readTotalRam(context);
		// With auto refresh off (the default is on), the memory image and text are hidden, leaving
		// only the boost icon.
		if (!new MCBooleanPreference(context,
				"auto_refresh_widget").getValue(true)) {
			remoteViews.setViewVisibility(R.id.imRefreshWidget, View.GONE);
			remoteViews.setViewVisibility(R.id.textViewRam, View.GONE);
		} else {
			
			remoteViews.setViewVisibility(R.id.imRefreshWidget, View.VISIBLE);
			remoteViews.setImageViewResource(R.id.imRefreshWidget, ThemeUtil.getOverlayIndicatorId(ramAvai, ramTotal, context));
			remoteViews.setViewVisibility(R.id.textViewRam, View.VISIBLE);
			remoteViews.setTextColor(R.id.textViewRam, context.getResources().getColor(ThemeUtil.getColorTextWidget(context)));
			remoteViews.setTextViewText(R.id.textViewRam, Formatter
					.formatShortFileSize(context, ramAvai * 1048576L));

		}

		AppWidgetManager appWidgetManager = AppWidgetManager
				.getInstance(context);		
		// Updating by ComponentName applies the same views to every placed instance of this
		// widget.
		appWidgetManager.updateAppWidget(new ComponentName(context,
				RamBoosterWidget.class), remoteViews);

	}

	@Override
	public void onReceive(final Context context, Intent intent) {
		if (intent.getAction().equals(ACTION_WIDGET_RECEIVER)) {
			Util.killProcess(context, 3);
		} else if(intent.getAction().equals(ACTION_WIDGET_RECEIVER_SHOW_RUNNING_APP)){
			    Intent myIntent = new Intent(context,RunningAppActivity.class);
			    myIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			    context.startActivity(myIntent);
		}
		// Called last so standard widget broadcasts still reach onUpdate and the other callbacks.
		super.onReceive(context, intent);
	}
}
