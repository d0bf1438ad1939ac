/*
 * Turns user events on the Otto bus into widget service requests. A logout sends a LOGOUT intent
 * for each placed widget, and a login or a user update sends a REFRESH_WIDGET intent for each. The
 * instance registers itself on the bus in its constructor, so it receives events only once this
 * singleton has been created. Each intent carries a single widget id in EXTRA_APPWIDGET_ID, so
 * WidgetService handles every widget on its own.
 */
package com.torvozo.widget;

import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.squareup.otto.Bus;
import com.squareup.otto.Subscribe;
import com.torvozo.domain.events.LoginEvent;
import com.torvozo.domain.events.LogoutEvent;
import com.torvozo.domain.events.UserUpdateEvent;
import com.torvozo.utils.Logger;

@Singleton
public class WidgetEventProxy {
    private final Context context;
    private final Logger logger = new Logger();

    @Inject
    public WidgetEventProxy(Bus bus, Context context) {
        this.context = context;
        // Registering makes Otto deliver events to the @Subscribe methods below.
        bus.register(this);
    }

    @Subscribe
    public void onUserLogoutEvent(LogoutEvent logoutEvent) {
        logger.i("WidgetEventProxy: Got logout event");
        ComponentName componentName = new ComponentName(context, WidgetProvider.class);
        AppWidgetManager widgetManager = AppWidgetManager.getInstance(context);
        // Asks for every placed instance of WidgetProvider. With none placed, the loop starts no
        // service.
        int[] appWidgetIds = widgetManager.getAppWidgetIds(componentName);
        for (int appWidgetId : appWidgetIds) {
            // The explicit component targets WidgetService directly. The action tells it which
            // request this is.
            Intent intent = new Intent(WidgetService.LOGOUT, null, context, WidgetService.class);
            intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
            context.startService(intent);
        }
    }

    @Subscribe
    public void onUserLoginEvent(LoginEvent event) {
        logger.i("WidgetEventProxy: Got login event");
        sendWidgetUpdates();
    }

    @Subscribe
    public void onUserUpdateEvent(UserUpdateEvent userUpdateEvent) {
        logger.i("WidgetEventProxy: Got user update event");
        sendWidgetUpdates();
    }

    private void sendWidgetUpdates() {
        ComponentName componentName = new ComponentName(context, WidgetProvider.class);
        AppWidgetManager widgetManager = AppWidgetManager.getInstance(context);
        int[] appWidgetIds = widgetManager.getAppWidgetIds(componentName);
        for (int appWidgetId : appWidgetIds) {
            // As on logout, one intent goes to each widget, differing only in action.
            Intent intent = new Intent(WidgetService.REFRESH_WIDGET, null, context, WidgetService.class);
            intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
            context.startService(intent);
        }
    }
}
