/*
 * Tablet tile variant that adds no behaviour; all its view lookups come from TabletTile.
 */
package com.torvozo.views;

import android.content.Context;
import android.util.AttributeSet;

public class TabletHorizontalLargeTile extends TabletTile {

    public TabletHorizontalLargeTile(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
