/*
 * A single row that places its children left to right. While measuring it hides, with GONE, every
 * child from the first one that overflows the available width onward. It then hides the dot
 * divider or reshows the timestamp depending on which of source and timestamp is left. Children it
 * hides stay hidden until resetVisibility is called, because measuring only hides children and
 * never shows them again, apart from the timestamp.
 */
package com.torvozo.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.torvozo.R;

public class MetadataLayout extends LinearLayout {

    public MetadataLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Call this before the row is reused for new content; otherwise children hidden by an earlier
     * measure stay hidden.
     */
    public void resetVisibility() {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            child.setVisibility(VISIBLE);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int availableWidth = MeasureSpec.getSize(widthMeasureSpec);

        // The row height is the tallest child's measured height, including children that are
        // already GONE.
        int mostHeight = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            measureChild(child, widthMeasureSpec, heightMeasureSpec);
            mostHeight = Math.max(mostHeight, child.getMeasuredHeight());
        }

        // Hide children that no longer fit in the available width
        int occupiedWidth = 0;
        // Widths include margins and add up over every child in order, so once the sum passes the
        // available width each later child is hidden too. For example, with a width of 300 and
        // children of 120, 100 and 90, the total reaches 310 at the third child and hides it.
        for (int i = 0; i < getChildCount(); i++) {
            occupiedWidth += getChildWidth(getChildAt(i));
            if (occupiedWidth > availableWidth) {
                getChildAt(i).setVisibility(GONE);
            }
        }

        View source = findViewById(R.id.source);
        View timestamp = findViewById(R.id.relative_time);
        // With the source shown and the timestamp hidden, the divider has nothing to separate, so
        // it is hidden as well.
        if (isVisible(source) && isGone(timestamp)) {
            View divider = findViewById(R.id.dot_divider);
            divider.setVisibility(GONE);
        }

        // A hidden source brings the timestamp back, even if the overflow pass had just hidden it.
        if (isGone(source)) {
            timestamp.setVisibility(VISIBLE);
        }

        setMeasuredDimension(resolveSize(availableWidth, widthMeasureSpec),
            resolveSize(mostHeight, heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int currentX = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == VISIBLE) {
                // Centers each visible child vertically within the row's height.
                int y = (b - t - child.getMeasuredHeight()) / 2;
                LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) child.getLayoutParams();
                // The left margin offsets the left edge; the right margin is left as space after
                // the child through getChildWidth.
                child.layout(currentX + lp.leftMargin, y,
                    currentX + lp.leftMargin + child.getMeasuredWidth(), y + child.getMeasuredHeight());

                // Only visible children move the x position on, so hidden children leave no gap.
                currentX = currentX + getChildWidth(child);
            }
        }
    }

    @Override
    public void setPressed(boolean pressed) {
        // Do nothing so that children views don't inherit pressed state
    }

    private boolean isGone(View view) {
        return view.getVisibility() == GONE;
    }

    private boolean isVisible(View view) {
        return view.getVisibility() == VISIBLE;
    }

    private int getChildWidth(View child) {
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) child.getLayoutParams();
        return child.getMeasuredWidth() + layoutParams.leftMargin + layoutParams.rightMargin;
    }
}
