/*
 * Tablet tile with two summary text columns, left and right, found by id after the base views.
 * Their getters return null until onFinishInflate has run.
 */
package com.torvozo.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.torvozo.R;

public class TabletHorizontalNoImageTile extends TabletTile {
    private TextView mLeftTextView;
    private TextView mRightTextView;

    public TabletHorizontalNoImageTile(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        mLeftTextView = (TextView) findViewById(R.id.tablet_tile_left_summary);
        mRightTextView = (TextView) findViewById(R.id.tablet_tile_right_summary);
    }

    public TextView getLeftTextView() {
        return mLeftTextView;
    }

    public TextView getRightTextView() {
        return mRightTextView;
    }
}
