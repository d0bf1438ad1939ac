/*
 * Publishes the FlowTextView returned by the inherited getFlowSummary through a public getter, and
 * adds no state or drawing of its own.
 */
package com.torvozo.views;

import android.content.Context;
import android.util.AttributeSet;

/**
 * Tall tile whose summary flows around a thumbnail.
 */
public class TabletVerticalThumbnailTile extends TabletTile {

    public TabletVerticalThumbnailTile(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FlowTextView getFlowTextView() {
        return getFlowSummary();
    }
}
