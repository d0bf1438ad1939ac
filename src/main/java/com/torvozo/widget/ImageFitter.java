package com.torvozo.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Build;

import com.torvozo.api.Document;
import com.torvozo.api.Image;
import com.torvozo.utils.AndroidVersion;
import com.torvozo.utils.BitmapCache;
import com.torvozo.utils.Logger;
import com.torvozo.utils.SizeConverter;

import java.io.IOException;

import javax.inject.Inject;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class ImageFitter {
    private final Context context;
    private final AndroidVersion androidVersion;
    private final Logger logger = new Logger();
    private final BitmapCache bitmapCache;

    @Inject
    public ImageFitter(Context context, AndroidVersion androidVersion, BitmapCache bitmapCache) {
        this.context = context;
        this.androidVersion = androidVersion;
        this.bitmapCache = bitmapCache;
    }

    /**
     * Load the image that most fits the requested width and height.
     *
     * @param document the document for which to look up an image
     * @param widthInDips the preferred display width in dips
     * @param heightInDips the preferred display height in dips
     * @return the image that most closely fits the requested width and height
     */
    public Bitmap findAndScaleImage(Document document, int widthInDips, int heightInDips) throws IOException {
        int widthInPixels = SizeConverter.convertDpToPx(context, widthInDips);
        int heightInPixels = SizeConverter.convertDpToPx(context, heightInDips);

        // A zero dimension in dips returns null before any lookup or network work.
        if (widthInDips == 0 || heightInDips == 0) {
            return null;
        }
        // Image selection uses dips, while the URL and the crop use pixels.
        Image image = document.findImageLargerThan(widthInDips, heightInDips);
        if (image != null) {
            String url = image.getScaledUrl(widthInPixels, heightInPixels);
            logger.i("Loading image from URL: %s", url);

            // Below API 16 the image is returned as loaded, without top cropping.
            return androidVersion.getApiLevel() < Build.VERSION_CODES.JELLY_BEAN
                    ? loadImage(url)
                    : topCropImage(loadImage(url), widthInPixels, heightInPixels);
        }

        return null;
    }

    private Bitmap loadImage(String url) throws IOException {
        Bitmap bitmap;
        // A cached bitmap is reused. Otherwise it is fetched over HTTP, and only a 200 response is
        // decoded and cached.
        if (bitmapCache.getBitmap(url) != null) {
            bitmap = bitmapCache.getBitmap(url);
        } else {
            HttpClient http = new DefaultHttpClient();
            try {
                HttpResponse response = http.execute(new HttpGet(url));

                if (response.getStatusLine().getStatusCode() == 200) {
                    bitmap = BitmapFactory.decodeStream(response.getEntity().getContent());
                    bitmapCache.putBitmap(url, bitmap);
                } else {
                    bitmap = null;
                }
            } finally {
                // Closes the connection and its response stream, whatever the status.
                http.getConnectionManager().shutdown();
            }
        }
        return bitmap;
    }

    // Scales the bitmap to fill the container and crops it from the top-left corner
    private Bitmap topCropImage(Bitmap bitmap, int widthInPixels, int heightInPixels) {
        Bitmap newBitmap = null;

        if (bitmap != null) {
            int dWidth = bitmap.getWidth();
            int dHeight = bitmap.getHeight();
            float fWidth = (float) widthInPixels;
            float fHeight = (float) heightInPixels;

            float scale;

            // Cross-multiplying compares the aspect ratios without dividing. A wider bitmap is
            // scaled to the container height, a taller one to its width.
            if (dWidth * fHeight > fWidth * dHeight) {
                scale = fHeight / (float) dHeight;
            } else {
                scale = fWidth / (float) dWidth;
            }

            // The crop area has the container's shape at the bitmap's scale.
            int scaledWidth;
            int scaledHeight;
            // Example: an 80x40 bitmap in a 100x100 container takes a 40x40 region at (0,0) with
            // scale 2.5, giving 100x100; a 1000x500 bitmap takes 500x500 with scale 0.2.
            if (dWidth * fHeight > fWidth * dHeight) {
                scaledHeight = dHeight;
                scaledWidth = (int) Math.floor(dHeight * (fWidth/fHeight));
            } else {
                scaledWidth = dWidth;
                scaledHeight = (int) Math.floor(dWidth / (fWidth/fHeight));
            }

            Matrix matrix = new Matrix();
            matrix.setScale(scale, scale);

            newBitmap = Bitmap.createBitmap(
                    bitmap, 0, 0, scaledWidth, scaledHeight, matrix, true);
        }

        return newBitmap;
    }
}
