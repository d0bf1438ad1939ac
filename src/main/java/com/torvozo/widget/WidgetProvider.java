/*
 * Each update starts WidgetService once per widget id, using the refresh action, an explicit
 * service class and the id as an extra, so each widget gets its own request. An empty id array
 * starts nothing.
 */
package com.torvozo.widget;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;

/**
 * The home-screen widget: each update asks WidgetService to refresh the widget's story.
 */
public class WidgetProvider extends AppWidgetProvider {

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        for (int appWidgetId : appWidgetIds) {
            Intent intent = new Intent(WidgetService.REFRESH_WIDGET).setClass(context, WidgetService.class);
            context.startService(intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId));
        }
    }
}
