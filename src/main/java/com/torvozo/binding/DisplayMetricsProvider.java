/*
 * Supplies DisplayMetrics to the injector by reading them from field-injected Resources on every
 * get call.
 */
package com.torvozo.binding;

import android.content.res.Resources;
import android.util.DisplayMetrics;

import com.google.inject.Inject;
import com.google.inject.Provider;

public class DisplayMetricsProvider implements Provider<DisplayMetrics> {
    @Inject
    Resources resources;

    @Override
    public DisplayMetrics get() {
        return resources.getDisplayMetrics();
    }
}
