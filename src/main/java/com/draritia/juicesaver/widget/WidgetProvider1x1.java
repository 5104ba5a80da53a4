/*
 * Ignores which widget ids the update names and starts WidgetService with a plain explicit intent.
 * Every update therefore does the same full refresh.
 */
package com.draritia.juicesaver.widget;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;

/**
 * Each update refreshes the placed widgets of every size through WidgetService.
 */
public class WidgetProvider1x1 extends AppWidgetProvider {

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        context.startService(new Intent(context, WidgetService.class));
    }
}
