/*
 * Adds to ShadowAppWidgetManager the by-provider update that widget providers call, so their
 * placed widgets' views change.
 */
package pelrator.membooster.shadows;

import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.widget.RemoteViews;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAppWidgetManager;

/**
 * Stands for a phone's widget update by provider: updateAppWidget(ComponentName, RemoteViews)
 * updates every placed widget of that provider, where the host does nothing.
 */
@Implements(AppWidgetManager.class)
public class ShadowPhoneAppWidgetManager extends ShadowAppWidgetManager {

	@Implementation
	protected void updateAppWidget(ComponentName provider, RemoteViews views) {
		// Updates every widget id created for that provider; an empty id array updates nothing.
		updateAppWidget(getAppWidgetIds(provider), views);
	}
}
