/*
 * Dialog with two buttons that step the stored text size down or up by one within -2 to 7. Each
 * click reads the size from UserPreferencesStore, and updateTextSize enables or disables the
 * buttons for the new value and saves it only when in range. The listener hears only about sizes
 * that were saved. Opening the dialog runs the same check on the current size to set up the
 * buttons.
 */
package com.torvozo.activity;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.inject.Inject;
import com.torvozo.R;
import com.torvozo.api.UserPreferencesStore;

import roboguice.fragment.RoboDialogFragment;

public class TextSizeDialogFragment extends RoboDialogFragment implements View.OnClickListener {

    public interface TextSizeChangeListener {
        void onTextSizeChanged(int newTextSize);
    }

    private TextSizeChangeListener textSizeChangeListener;
    @Inject
    UserPreferencesStore userPreferencesStore;
    private View smallerButton;
    private View largerButton;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setStyle must run before the dialog is created, so it is applied in onCreate.
        setStyle(STYLE_NO_TITLE, android.R.style.Theme_Dialog);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.text_size_dialog, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        largerButton = view.findViewById(R.id.larger_text_button);
        largerButton.setOnClickListener(this);
        smallerButton = view.findViewById(R.id.smaller_text_button);
        smallerButton.setOnClickListener(this);
        // Besides setting the buttons, this saves the current size again whenever it lies in
        // range.
        updateTextSize(getCurrentTextSize());
    }

    @Override
    public void onClick(View view) {
        // Stays 0 only for a view id other than the two buttons.
        int newTextSize = 0;
        switch (view.getId()) {
        case R.id.smaller_text_button:
            newTextSize = getCurrentTextSize() - 1;
            break;
        case R.id.larger_text_button:
            newTextSize = getCurrentTextSize() + 1;
            break;
        }
        boolean textSizeChanged = updateTextSize(newTextSize);
        if (textSizeChanged && textSizeChangeListener != null) {
            textSizeChangeListener.onTextSizeChanged(newTextSize);
        }
    }

    public void setTextSizeChangeListener(TextSizeChangeListener textSizeChangeListener) {
        this.textSizeChangeListener = textSizeChangeListener;
    }

    // text sizes range from -2 to 7
    private boolean updateTextSize(int textSize) {
        // Example: stepping from 6 to 7 disables the larger button, saves 7 and returns true. A
        // value of 8 would only update the buttons and return false without saving.
        boolean canGoLarger = textSize < 7;
        boolean canGoSmaller = textSize > -2;
        largerButton.setEnabled(canGoLarger);
        smallerButton.setEnabled(canGoSmaller);

        boolean canChangeTextSize = textSize >= -2 &&
                textSize <= 7;

        if (canChangeTextSize) {
            userPreferencesStore.saveTextSize(textSize);
        }
        return canChangeTextSize;
    }

    private int getCurrentTextSize() {
        return userPreferencesStore.getTextSize();
    }
}
