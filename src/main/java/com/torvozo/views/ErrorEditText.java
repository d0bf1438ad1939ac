/*
 * An edit text whose text and hint turn red while flagged with errors and teal otherwise. Any text
 * change clears the flag.
 */
package com.torvozo.views;

import android.content.Context;
import android.text.Editable;
import android.util.AttributeSet;

import com.torvozo.R;
import com.torvozo.activity.TextChangeListener;

public class ErrorEditText extends ZiteEditText {

    private final int textColor;
    private final int errorTextColor;

    public ErrorEditText(Context context, AttributeSet attrs) {
        super(context, attrs);

        textColor = context.getResources().getColor(R.color.teal);
        errorTextColor = context.getResources().getColor(R.color.red);

        setErrors(false);
        // Any change to the text, including one made by setText, resets the normal color. A caller
        // that changes the text must therefore call setErrors(true) afterwards to keep the error
        // look.
        addTextChangedListener(new TextChangeListener() {
            @Override
            public void afterTextChanged(Editable editable) {
                setErrors(false);
            }
        });
    }

    public void setErrors(boolean hasErrors) {
        setTextColor(hasErrors ? errorTextColor : textColor);
        setHintTextColor(hasErrors ? errorTextColor : textColor);
    }
}
