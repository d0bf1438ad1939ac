/*
 * Reports the default display's size in dp. Width and height are each converted once, on first
 * request, and cached in this singleton. widthInPx reads the display on every call without
 * caching.
 */
package com.torvozo.activity;

import android.app.Application;
import android.content.Context;
import android.view.WindowManager;

import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.torvozo.utils.Logger;
import com.torvozo.utils.SizeConverter;

@Singleton
public class DeviceSize {
    private final Context context;
    private final WindowManager windowManager;
    private int deviceWidthInDp = 0;
    private int deviceHeightInDp = 0;

    @Inject
    public DeviceSize(Application context, WindowManager windowManager) {
        this.context = context;
        this.windowManager = windowManager;
    }

    public int widthInDp() {
        // Zero marks the value as not yet computed, so a conversion that yields 0 is recomputed
        // and logged on every call.
        if (deviceWidthInDp == 0) {
            int widthInPx = windowManager.getDefaultDisplay().getWidth();
            deviceWidthInDp = SizeConverter.convertPxToDp(context, widthInPx);
            new Logger().i("Device width (dip): %d", deviceWidthInDp);
        }
        return deviceWidthInDp;
    }

    public int heightInDp() {
        if (deviceHeightInDp == 0) {
            int heightInPx = windowManager.getDefaultDisplay().getHeight();
            deviceHeightInDp = SizeConverter.convertPxToDp(context, heightInPx);
            new Logger().i("Device height (dip): %d", deviceHeightInDp);
        }
        return deviceHeightInDp;
    }

    public int widthInPx() {
        return windowManager.getDefaultDisplay().getWidth();
    }
}
