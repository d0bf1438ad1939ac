/*
 * An image button that flips between a done state and an editing state on each click. Each flip
 * swaps its drawable and tells an optional OnToggleListener which state it entered; cancel returns
 * to done without notifying anyone.
 */
package com.torvozo.views;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.torvozo.R;

public class EditButton extends ImageView implements
        View.OnClickListener {

    public interface OnToggleListener {

        void onDone();
        void onEditing();
    }

    /**
     * Named by state, not by image: DONE shows the edit icon and EDITING shows the done icon.
     */
    private static final int DONE = R.drawable.ic_edit_quicklist_edit;
    private static final int EDITING = R.drawable.ic_edit_quicklist_done;

    private OnToggleListener onToggleListener;
    private boolean editing;

    public EditButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setImageDrawable(getResources().getDrawable(DONE));
        setClickable(true);
        setOnClickListener(this);

        editing = false;
    }

    @Override
    public void onClick(View v) {
        // The state changes before the listener runs, so the branch below sees the new value. For
        // example, a first click sets editing to true and calls onEditing.
        setEditMode(!editing);

        if (onToggleListener != null) {
            if (editing) {
                onToggleListener.onEditing();
            } else {
                onToggleListener.onDone();
            }
        }
    }

    private void setEditMode(boolean editing) {
        this.editing = editing;
        Drawable drawableToSwitchTo = getResources().getDrawable(this.editing ? EDITING : DONE);
        setImageDrawable(drawableToSwitchTo);
    }

    public void setOnToggleListener(OnToggleListener onToggleListener) {
        this.onToggleListener = onToggleListener;
    }

    /**
     * Forces the done state and icon without calling the listener.
     */
    public void cancel() {
        setEditMode(false);
    }
}
