/*
 * Search view that tells a listener, set through setOnCollapseListener, when its action view
 * collapses, after the base class has handled the collapse.
 */
package com.torvozo.views;

import android.content.Context;

import com.actionbarsherlock.widget.SearchView;

public class ZiteSearchView extends SearchView {
    public ZiteSearchView(Context context) {
        super(context);
    }

    @Override
    public void onActionViewCollapsed() {
        super.onActionViewCollapsed();
        // A listener must be set before any collapse; with none, this call throws
        // NullPointerException.
        onCollapseListener.onSearchViewCollapsed();
    }

    private OnCollapseListener onCollapseListener;

    public static interface OnCollapseListener {
        public void onSearchViewCollapsed();
    }

    public void setOnCollapseListener(OnCollapseListener onCollapseListener) {
        this.onCollapseListener = onCollapseListener;
    }
}
