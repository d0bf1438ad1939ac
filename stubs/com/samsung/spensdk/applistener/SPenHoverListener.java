/* Stand-in for the Samsung S Pen SDK's hover listener (see SPenEventLibrary). */
package com.samsung.spensdk.applistener;

import android.view.MotionEvent;
import android.view.View;

public interface SPenHoverListener {
    boolean onHover(View view, MotionEvent event);

    void onHoverButtonDown(View view, MotionEvent event);

    void onHoverButtonUp(View view, MotionEvent event);
}
