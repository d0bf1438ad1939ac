/*
 * Tablet tile whose summary is split between a FlowTextView on the left and a plain TextView on
 * the right, both looked up by id after the base views.
 */
package com.torvozo.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.torvozo.R;

public class TabletHorizontalThumbnailTile extends TabletTile {
    private FlowTextView flowLeftSummary;
    private TextView rightSummary;

    public TabletHorizontalThumbnailTile(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        flowLeftSummary = (FlowTextView)findViewById(R.id.tablet_tile_left_flow_summary);
        rightSummary = (TextView) findViewById(R.id.tablet_tile_right_summary);
    }

    public FlowTextView getFlowLeftSummary() {
        return flowLeftSummary;
    }

    public TextView getRightSummary() { return rightSummary; }
}
