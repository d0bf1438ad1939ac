/*
 * Computes a view's bounds in an ancestor's coordinate space, grown by fixed margins on each side.
 * It gets there by adding up the hit-rect offsets of the view and of each intermediate parent.
 */
package com.torvozo.utils;

import android.graphics.Point;
import android.graphics.Rect;
import android.view.View;

public class ViewPositionCalculator {
    public static Rect getAdjustedViewTouchArea(
            View view,
            View ancestorView,
            int xAdjustment,
            int yAdjustment)
    {
        Rect originalHitRect = new Rect();
        view.getHitRect(originalHitRect);
        Point reOriginedPoint = getOriginRelativeToView(view, ancestorView);

        int newLeft = reOriginedPoint.x - xAdjustment;
        int newTop = reOriginedPoint.y - yAdjustment;
        // Example: a view at (10, 20) inside a parent at (5, 5) in the ancestor, sized 40 × 30
        // with adjustments of 8 and 8, gives origin (15, 25) and Rect(7, 17, 63, 63).
        int newRight = reOriginedPoint.x + originalHitRect.width() + xAdjustment;
        int newBottom = reOriginedPoint.y + originalHitRect.height() + yAdjustment;

        return new Rect(newLeft, newTop, newRight, newBottom);
    }

    private static Point getOriginRelativeToView(View view, View ancestorView) {
        Rect r = new Rect();
        view.getHitRect(r);
        Point ret = new Point(r.left, r.top);
        View parent = (View) view.getParent();
        // Stops at ancestorView without adding its own offset, so ancestorView must lie in the
        // view's parent chain.
        while(!parent.equals(ancestorView)) {
            Rect parentRect = new Rect();
            parent.getHitRect(parentRect);
            ret.x += parentRect.left;
            ret.y += parentRect.top;
            parent = (View) parent.getParent();
        }

        return ret;
    }
}
