/*
 * Reacts to connectivity broadcasts. When a network is connected it posts a NetworkAvailableEvent
 * on the injected bus. If the stored last widget refresh time is more than three hours old, it
 * also starts WidgetService once for each WidgetProvider widget. Nothing happens while offline,
 * and the refresh timestamp is only read here, never written.
 */
package com.torvozo.utils;

import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.preference.PreferenceManager;

import com.google.inject.Inject;
import com.squareup.otto.Bus;
import com.torvozo.domain.events.NetworkAvailableEvent;
import com.torvozo.widget.WidgetProvider;
import com.torvozo.widget.WidgetService;

import roboguice.receiver.RoboBroadcastReceiver;

public class NetworkStateReceiver extends RoboBroadcastReceiver {
    @Inject private Bus bus;

    private final Logger logger = new Logger();
    /**
     * 3 × 60 × 60 × 1000 = 10,800,000 ms, which fits in int arithmetic before it is widened to
     * long.
     */
    public static final long THREE_HOURS = 1000 * 60 * 60 * 3; // 3 hours

    @Override
    public void handleReceive(Context context, Intent intent) {
        if(isNetworkAvailable(context)) {
            bus.post(new NetworkAvailableEvent());

            // if at least 3 hours have passed since the last time the widget was refreshed, refresh each widget.
            if( nextRefreshTime(context) < System.currentTimeMillis()) {
                AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
                ComponentName thisWidget = new ComponentName(context, WidgetProvider.class);
                // This is an empty array when no widgets are placed, so no service is started.
                int[] appWidgetIds = appWidgetManager.getAppWidgetIds(thisWidget);
                for (int appWidgetId : appWidgetIds) {
                    logger.i("Starting widget refresh for widget: %d", appWidgetId);
                    // Service intents must name their service.
                    Intent startRefreshIntent = new Intent(WidgetService.REFRESH_WIDGET, null, context, WidgetService.class);
                    // Each start carries its own widget id, so every widget is refreshed by a
                    // separate service request.
                    startRefreshIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
                    context.startService(startRefreshIntent);
                }
            }
        }
    }

    private long nextRefreshTime(Context context) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        // A missing preference reads as 0, putting the next refresh three hours after the epoch,
        // so the first connection always refreshes.
        long lastUpdateTime = sharedPreferences.getLong(WidgetService.LAST_WIDGET_REFRESH, 0);

        return lastUpdateTime + THREE_HOURS;
    }

    private boolean isNetworkAvailable(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetInfo = connectivityManager.getActiveNetworkInfo();
        // getActiveNetworkInfo returns null when there is no default network, and that case counts
        // as unavailable.
        return activeNetInfo != null && activeNetInfo.isConnected();
    }
}
