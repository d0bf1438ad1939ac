/*
 * Lays out its own text in fixed-height bands from the top padding down. For each band, it narrows
 * the usable width by any visible child whose hit rectangle overlaps the band, fits as many whole
 * words as breakText allows, draws them and carries the rest to the next band. Text that does not
 * fit above the bottom padding is never drawn. RelativeLayout still positions the children as
 * usual.
 */
package com.torvozo.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.RelativeLayout;

/**
 * Draws its text in lines that flow around its child views, such as a tile's thumbnail.
 */
public class FlowTextView extends RelativeLayout {

    private final TextPaint textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
    private final float spacingAdd;
    private CharSequence text = "";

    public FlowTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // 14 sp and 2 dp are converted to pixels once, here in the constructor.
        textPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 14, getResources().getDisplayMetrics()));
        textPaint.setColor(0xFF333333);
        spacingAdd = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2, getResources().getDisplayMetrics());
        // ViewGroups skip onDraw by default, so without this no text would appear.
        setWillNotDraw(false);
    }

    public void setText(CharSequence text) {
        // Null is stored as empty, so toString in onDraw always has a value.
        this.text = text == null ? "" : text;
        invalidate();
    }

    public float getSpacingAdd() {
        return spacingAdd;
    }

    public int getLineHeight() {
        return Math.round(textPaint.getFontSpacing());
    }

    public Paint getTextPaint() {
        return textPaint;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        String remaining = text.toString();
        // Band height is the rounded font spacing plus the truncated spacingAdd. For example, 37.6
        // rounds to 38, and 2 dp at density 2 adds 4, giving 42 px.
        int lineHeight = getLineHeight() + (int) spacingAdd;
        Rect child = new Rect();
        for (int top = getPaddingTop(); remaining.length() > 0 && top + lineHeight <= getHeight() - getPaddingBottom(); top += lineHeight) {
            int left = getPaddingLeft();
            int right = getWidth() - getPaddingRight();
            for (int i = 0; i < getChildCount(); i++) {
                View view = getChildAt(i);
                view.getHitRect(child);
                // Hit rects are in this view's coordinates, the same ones used for drawing. A
                // child counts if it overlaps the band vertically at all.
                if (view.getVisibility() != GONE && child.top < top + lineHeight && child.bottom > top) {
                    // Each child is assigned to a side by its center. A child in the left half
                    // pushes the left edge to its right side; any other child pulls the right edge
                    // to its left side.
                    if (child.centerX() < getWidth() / 2) {
                        left = Math.max(left, child.right);
                    } else {
                        right = Math.min(right, child.left);
                    }
                }
            }
            // If the children leave no width, nothing fits and the band is skipped empty.
            int count = right > left ? textPaint.breakText(remaining, true, right - left, null) : 0;
            if (count < remaining.length() && count > 0) {
                // Backs up to the last space at or before the cut so that words stay whole. For
                // "big red dog" with 6 chars fitting, the space at 3 gives count 4, drawing "big"
                // and leaving "red dog". With no space after index 0, the word is cut where
                // breakText stopped.
                int space = remaining.lastIndexOf(' ', count);
                count = space > 0 ? space + 1 : count;
            }
            // ascent is negative, so subtracting it puts the glyph tops at the band top.
            canvas.drawText(remaining.substring(0, count).trim(), left, top - textPaint.ascent(), textPaint);
            remaining = remaining.substring(count);
        }
    }
}
