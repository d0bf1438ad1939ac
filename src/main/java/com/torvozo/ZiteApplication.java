package com.torvozo;

import android.app.Application;

import com.google.inject.Inject;
import com.torvozo.widget.WidgetEventProxy;

import roboguice.RoboGuice;

/**
 * Process-wide Application object; injecting it creates the widget event proxy.
 */
public class ZiteApplication extends Application {

    @Inject private WidgetEventProxy widgetEventProxy;

    @Override
    public void onCreate() {
        super.onCreate();
        RoboGuice.getInjector(this).injectMembers(this);
    }
}
