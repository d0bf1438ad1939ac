package com.torvozo.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.actionbarsherlock.internal.view.View_HasStateListenerSupport;
import com.actionbarsherlock.internal.view.View_OnAttachStateChangeListener;

/**
 * A placeholder view to be used as the anchor for popup views in lists.
 */
public class PopupAnchor extends ImageView implements View_HasStateListenerSupport {

    public PopupAnchor(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Attach-state listeners are accepted and ignored, so this view never notifies them.
     */
    @Override
    public void addOnAttachStateChangeListener(View_OnAttachStateChangeListener listener) {
        // Do nothing
    }

    @Override
    public void removeOnAttachStateChangeListener(View_OnAttachStateChangeListener listener) {
        // Do nothing
    }
}
