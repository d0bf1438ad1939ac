package com.torvozo.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * A footer that goes at the bottom of the quicklist.
 */
public class QuicklistExploreFooter extends LinearLayout {

    /**
     * Behaves exactly like a LinearLayout; the subclass only gives the footer its own type.
     */
    public QuicklistExploreFooter(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
