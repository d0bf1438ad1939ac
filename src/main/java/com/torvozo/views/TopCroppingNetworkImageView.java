/*
 * Network image view that scales each bitmap it receives so the bitmap covers the whole view. The
 * scale is set on the image matrix with no translation, so any overflow falls past the right or
 * bottom edge.
 */
package com.torvozo.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.util.AttributeSet;

import com.android.volley.toolbox.NetworkImageView;

public class TopCroppingNetworkImageView extends NetworkImageView {
    public TopCroppingNetworkImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Kept between calls, so a null bitmap reapplies the previous scale, which is 0 before any
     * bitmap arrives.
     */
    private float scale;

    @Override
    public void setImageBitmap(Bitmap bitmap) {
        final Matrix matrix = getImageMatrix();

        if (bitmap != null) {
            int containerWidth = getWidth();
            int containerHeight = getHeight();
            int bitmapWidth = bitmap.getWidth();
            int bitmapHeight = bitmap.getHeight();
            float containerRatio = containerWidth / (float) containerHeight;
            float bitmapRatio = bitmapWidth / (float) bitmapHeight;

            // Example: a 200x100 view has ratio 2 and a 400x100 bitmap has ratio 4. The bitmap is
            // wider, so scale = 100/100 = 1, the height fits and the extra width overflows.
            if (bitmapRatio > containerRatio) {
                // scale the width as the height is perfect
                scale = containerHeight / (float)bitmapHeight;
            } else {
                // scale the height as the width is perfect
                scale = containerWidth / (float)bitmapWidth;
            }
        }

        matrix.setScale(scale, scale);
        setImageMatrix(matrix);
        super.setImageBitmap(bitmap);
    }
}
