/*
 * The row keeps its selected state under its own control: only setReallySelected changes it, and
 * every other setSelected call reapplies the stored value.
 */
package com.torvozo.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * The Top Stories row at the head of the quicklist. Its highlight is set only through
 * setReallySelected, so the list resetting its selection does not clear it.
 */
public class QuicklistTopStoriesHeader extends LinearLayout {

    private boolean reallySelected;

    public QuicklistTopStoriesHeader(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setReallySelected(boolean selected) {
        reallySelected = selected;
        super.setSelected(selected);
    }

    @Override
    public void setSelected(boolean selected) {
        // The argument is ignored: with reallySelected true, a setSelected(false) from the list
        // leaves the row selected.
        super.setSelected(reallySelected);
    }
}
