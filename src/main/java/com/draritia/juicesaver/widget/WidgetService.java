/*
 * Refreshes the placed home-screen widgets each time it handles an intent. For each of the three
 * provider classes, it asks AppWidgetManager for the widget ids, builds one RemoteViews with the
 * matching layout and pushes that same view set to every id. A provider with no placed widgets is
 * skipped, so no views are built for it.
 */
package com.draritia.juicesaver.widget;

import android.app.IntentService;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Intent;
import android.widget.RemoteViews;

import com.draritia.juicesaver.R;
import com.draritia.juicesaver.ui.WidgetViews;

public class WidgetService extends IntentService {

    public WidgetService() {
        super("Juice-Widget");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // Each subclass is its own component, so this lookup returns only 1x1 widgets and excludes
        // the 2x1 and 4x1 widgets.
        int[] ids = AppWidgetManager.getInstance(this)
                .getAppWidgetIds(new ComponentName(this, WidgetProvider1x1.class));

        if (ids.length > 0) {
            RemoteViews views = WidgetViews.createWidgetViews(this, R.layout.widget_status_1x1);
            for (int id : ids) {
                AppWidgetManager.getInstance(this).updateAppWidget(id, views);
            }
        }

        ids = AppWidgetManager.getInstance(this)
                .getAppWidgetIds(new ComponentName(this, WidgetProvider2x1.class));

        if (ids.length > 0) {
            RemoteViews views = WidgetViews.createWidgetViews(this, R.layout.widget_status_2x1);
            for (int id : ids) {
                AppWidgetManager.getInstance(this).updateAppWidget(id, views);
            }
        }

        ids = AppWidgetManager.getInstance(this)
                .getAppWidgetIds(new ComponentName(this, WidgetProvider4x1.class));

        if (ids.length > 0) {
            RemoteViews views = WidgetViews.createWidgetViews(this, R.layout.widget_status_4x1);
            for (int id : ids) {
                AppWidgetManager.getInstance(this).updateAppWidget(id, views);
            }
        }
    }
}
