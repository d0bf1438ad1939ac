/*
 * Button that applies the typeface CustomTypeface picks from its XML attributes, and turns on
 * subpixel text rendering.
 */
package com.torvozo.views;

import android.content.Context;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.Button;

import com.google.inject.Inject;

import roboguice.RoboGuice;

public class ZiteButton extends Button {

    @Inject
    CustomTypeface customTypeface;

    public ZiteButton(Context context, AttributeSet attrs) {
        super(context, attrs);

        // customTypeface stays null until members are injected, so this call must come before
        // setTypeface.
        RoboGuice.injectMembers(context, this);
        setTypeface(customTypeface.getTypeface(context, attrs));
        setPaintFlags(getPaintFlags() | Paint.SUBPIXEL_TEXT_FLAG);
    }
}
