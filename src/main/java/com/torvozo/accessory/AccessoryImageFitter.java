package com.torvozo.accessory;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;

import com.torvozo.api.Document;
import com.torvozo.api.Image;
import com.torvozo.utils.SizeConverter;

import java.io.IOException;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * AccessoryImageFitter finds a zite article image from the server and returns a Bitmap image that fits
 * into a container of pre-determined dimensions by scaling and cropping the image from the top.
 * It uses an AccessoryBitmapCache object to cache fetched bitmaps for later use, if needed.
 */
public class AccessoryImageFitter {
    private final Context context;
    private final AccessoryBitmapCache bitmapCache;

    public AccessoryImageFitter(Context context, AccessoryBitmapCache bitmapCache) {
        this.context = context;
        this.bitmapCache = bitmapCache;
    }

    /**
     * Returns null when either container dimension is zero, when the document has no image larger
     * than the container, or when the download gives a status other than 200. Network errors
     * propagate as IOException. Image lookup uses dp sizes, while the scaled URL and the crop use
     * pixels.
     */
    public Bitmap findAndScaleImage(Document document, int containerWidthInDp, int containerHeightInDp)
            throws IOException {
        Bitmap croppedImage =  null;

        final int containerWidthInPx = SizeConverter.convertDpToPx(context, containerWidthInDp);
        final int containerHeightInPx = SizeConverter.convertDpToPx(context, containerHeightInDp);
        if (containerWidthInDp != 0 && containerHeightInDp != 0) {
            Image image = document.findImageLargerThan(containerWidthInDp, containerHeightInDp);
            if (image != null) {
                final String imageUrl = image.getScaledUrl(containerWidthInPx, containerHeightInPx);
                Bitmap bitmapData = loadImage(imageUrl);

                // And fit it into the size provided.
                croppedImage = topCropImage(bitmapData, containerWidthInPx, containerHeightInPx);
            }
        }

        return croppedImage;
    }

    /**
     *
     * @param imageUrl - A url for this image.
     * @return - Bitmap data for the image
     * @throws IOException - In case of failures
     */
    private Bitmap loadImage(String imageUrl) throws IOException {
        Bitmap bitmapData = null;

        // See if it is in the system's bitmap cache.
        if (bitmapCache.getBitmap(imageUrl) != null) {
            bitmapData = bitmapCache.getBitmap(imageUrl);
        } else {
            DefaultHttpClient client = new DefaultHttpClient();
            try {
                HttpGet get = new HttpGet(imageUrl);
                HttpResponse response = client.execute(get);
                // Only a 200 response is decoded and cached. Any other status returns null and
                // caches nothing.
                if (response.getStatusLine().getStatusCode() == 200) {
                    bitmapData = BitmapFactory.decodeStream(response.getEntity().getContent());

                    // And store our found bitmap back to the cache.
                    bitmapCache.putBitmap(imageUrl, bitmapData);
                }
            } finally {
                // Closes the connection and its response stream, whatever the status.
                client.getConnectionManager().shutdown();
            }
        }

        return bitmapData;
    }

    /**
     * topCropImage -- Given an input image bitmap, scale it and crop it starting from
     * the top-left corner.
     *
     * @param bitmap - Input image bitmap.
     * @param desiredWidthInPx - Desired Width of the final image.
     * @param desiredHeightInPx - Desired Height of the final image.
     * @return A bitmap of the image of the desired size.
     */
    private Bitmap topCropImage(Bitmap bitmap, int desiredWidthInPx, int desiredHeightInPx) {
        Bitmap newBitmap = null;
        if (bitmap != null) {
            int originalWidth = bitmap.getWidth();
            int originalHeight = bitmap.getHeight();

            float desiredAspectRatio = (float) desiredWidthInPx / desiredHeightInPx;
            float originalAspectRatio = (float) originalWidth / (float) originalHeight;

            // We first find scaleFactor - how much the image needs to be scaled by so that it
            // covers the desired width and height.
            float scaleFactor;
            // Scale by the side that would otherwise fall short. An image wider than the target
            // ratio is scaled to the target height, and a taller one to the target width.
            if (originalAspectRatio > desiredAspectRatio) {
                scaleFactor = (float) desiredHeightInPx / (float) originalHeight;
            } else {
                scaleFactor = (float) desiredWidthInPx / (float) originalWidth;

            }

            // A source smaller than the target gets upscaled, which causes pixelation.
            int width;
            int height;
            // Cut the largest region of the target ratio from the top-left and let the matrix
            // scale it. Example: a 100x50 source for 200x200 has ratio 2 > 1, so height = 50,
            // width = floor(50 * 1) = 50, scale = 200 / 50 = 4, and the result is 200x200.
            if (originalAspectRatio > desiredAspectRatio) {
                height = originalHeight;
                width = (int) Math.floor(height * desiredAspectRatio);
            } else {
                width = originalWidth;
                height = (int) Math.floor(width / desiredAspectRatio);
            }

            // Set up our sampling matrix.
            Matrix croppingMatrix = new Matrix();
            croppingMatrix.setScale(scaleFactor, scaleFactor);

            // Both branches keep width and height within the source bounds, which createBitmap
            // requires. Starting at (0,0) keeps the top and left edges. The filter flag smooths
            // the scaled pixels.
            newBitmap = Bitmap.createBitmap(bitmap, 0, 0, width, height, croppingMatrix, true);
        }

        return newBitmap;
    }
}
