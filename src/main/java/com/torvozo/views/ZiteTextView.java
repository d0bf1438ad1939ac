/*
 * TextView that sets the typeface CustomTypeface chooses from its XML attributes, and turns on
 * subpixel text rendering.
 */
package com.torvozo.views;

import android.content.Context;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.TextView;

import com.google.inject.Inject;

import roboguice.RoboGuice;

public class ZiteTextView extends TextView {

    @Inject
    CustomTypeface customTypeface;

    public ZiteTextView(Context context, AttributeSet attrs) {
        super(context, attrs);

        // The typeface helper is injected here, so it must precede setTypeface, which dereferences
        // it.
        RoboGuice.injectMembers(context, this);
        setTypeface(customTypeface.getTypeface(context, attrs));
        setPaintFlags(getPaintFlags() | Paint.SUBPIXEL_TEXT_FLAG);
    }
}
