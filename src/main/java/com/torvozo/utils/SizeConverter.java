/*
 * Converts between density-independent pixels and physical pixels using the default display's
 * densityDpi over the 160 dpi baseline, with results truncated to int.
 */
package com.torvozo.utils;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import com.google.inject.Inject;

public class SizeConverter {
    /**
     * The injected context is used only by pxToDp; the static methods take their own.
     */
    @Inject Context context;

    public int pxToDp(float pxValue){
        return convertPxToDp(context, pxValue);
    }

    public static int convertDpToPx(Context context, float dpValue) {
        DisplayMetrics metrics = getMetrics(context);

        // At 320 dpi the factor is 320 / 160 = 2.0, so 10 dp becomes 20 px.
        return (int) ((metrics.densityDpi/ (float) DisplayMetrics.DENSITY_DEFAULT) * dpValue);
    }

    public static int convertPxToDp(Context context, float pxValue) {
        DisplayMetrics metrics = getMetrics(context);

        // Inverse factor: at 480 dpi, 30 px gives 160 / 480 × 30 = 10 dp.
        return (int) ((DisplayMetrics.DENSITY_DEFAULT /(float) metrics.densityDpi ) * pxValue);
    }

    public static DisplayMetrics getMetrics(Context context){
        WindowManager manager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics metrics = new DisplayMetrics();
        manager.getDefaultDisplay().getMetrics(metrics);
        return metrics;
    }
}
