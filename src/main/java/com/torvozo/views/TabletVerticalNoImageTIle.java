/*
 * A tablet tile type that only passes its inflation arguments to `TabletTile`.
 */
package com.torvozo.views;

import android.content.Context;
import android.util.AttributeSet;

public class TabletVerticalNoImageTIle extends TabletTile {

    public TabletVerticalNoImageTIle(Context context, AttributeSet attrs){
        super(context, attrs);
    }

}
