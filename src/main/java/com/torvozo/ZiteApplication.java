package com.torvozo;

import android.app.Application;

import com.google.inject.Inject;
import com.torvozo.widget.WidgetEventProxy;

/**
 * Process-wide Application object; it holds a field marked for widget event proxy injection.
 */
public class ZiteApplication extends Application {

    @Inject private WidgetEventProxy widgetEventProxy;

    @Override
    public void onCreate() {
        super.onCreate();
    }
}
