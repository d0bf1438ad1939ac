/*
 * An image-based checkbox that toggles on each click, swaps between selected and normal drawables,
 * and tells a CompoundButton-style listener when its state really changes.
 */
package com.torvozo.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Checkable;
import android.widget.CompoundButton;
import android.widget.ImageView;

import com.torvozo.R;

public class QuicklistCheckbox extends ImageView implements Checkable, View.OnClickListener {

    private boolean checked;

    private CompoundButton.OnCheckedChangeListener listener;

    public QuicklistCheckbox(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Runs before any listener can be set, so this call only sets the initial drawable.
        setChecked(false);

        setOnClickListener(this);
    }

    @Override
    public void setChecked(boolean checked) {
        // The listener fires only when the value actually changes. Setting the same value again
        // redraws the image but notifies no one.
        boolean changed = checked != this.checked;
        this.checked = checked;

        // Invoke listener on programmatic changes too; there is no CompoundButton to pass, so it gets null.
        if (listener != null && changed) {
            listener.onCheckedChanged(null, checked);
        }

        int drawableToSwitchTo = checked ? R.drawable.btn_checkbox_selected : R.drawable.btn_checkbox_normal;
        setImageDrawable(getResources().getDrawable(drawableToSwitchTo));
    }

    @Override
    public boolean isChecked() {
        return checked;
    }

    @Override
    public void toggle() {
        setChecked(!checked);
    }

    public void setOnCheckedChangeListener(CompoundButton.OnCheckedChangeListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        toggle();
    }
}
