/*
 * Holds an image url and its pixel size as read by Gson. The url can be rewritten with size query
 * parameters to request a scaled copy.
 */
package com.torvozo.api;

import android.net.Uri;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Image implements Serializable {
    @SerializedName("url") private String url;
    @SerializedName("width") private int width;
    @SerializedName("height") private int height;

    public Image() {}

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    /** The image server scales the picture to cover the given box in pixels. */
    public String getScaledUrl(int widthPx, int heightPx) {
        return Uri.parse(url).buildUpon()
                .appendQueryParameter("w", String.valueOf(widthPx))
                .appendQueryParameter("h", String.valueOf(heightPx))
                .build().toString();
    }
}
