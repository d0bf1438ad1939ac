/*
 * Stand-in for the Samsung S Pen SDK (not served here): hands the view's own hover events on to
 * the listener, and a change of the stylus button during a hover as button down or up.
 */
package com.samsung.spen.lib.input;

import android.view.MotionEvent;
import android.view.View;

import com.samsung.spensdk.applistener.SPenHoverListener;

public class SPenEventLibrary {

    public boolean setSPenHoverListener(View view, final SPenHoverListener listener) {
        view.setOnHoverListener(new View.OnHoverListener() {
            private boolean buttonDown;

            @Override
            public boolean onHover(View v, MotionEvent event) {
                boolean pressed = (event.getButtonState() & MotionEvent.BUTTON_STYLUS_PRIMARY) != 0;
                if (pressed != buttonDown) {
                    buttonDown = pressed;
                    if (pressed) {
                        listener.onHoverButtonDown(v, event);
                    } else {
                        listener.onHoverButtonUp(v, event);
                    }
                }
                return listener.onHover(v, event);
            }
        });
        return true;
    }
}
