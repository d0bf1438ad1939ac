/*
 * Adapts a support LruCache keyed by URL to Volley's ImageCache. It is marked Singleton, so one
 * injector hands out one shared instance.
 */
package com.torvozo.utils;

import android.graphics.Bitmap;
import android.support.v4.util.LruCache;

import com.android.volley.toolbox.ImageLoader;
import com.google.inject.Singleton;

/**
 * Keeps recently loaded bitmaps in memory, shared by Volley's ImageLoader and the image fitters.
 */
@Singleton
public class BitmapCache implements ImageLoader.ImageCache {

    /**
     * Counts entries, not bytes: sizeOf is not overridden, so each bitmap counts as 1 whatever its
     * size.
     */
    private static final int DEFAULT_ENTRIES = 50;

    private final LruCache<String, Bitmap> cache;

    public BitmapCache() {
        this(DEFAULT_ENTRIES);
    }

    /**
     * maxEntries must be positive, because LruCache rejects zero or less.
     */
    public BitmapCache(int maxEntries) {
        cache = new LruCache<String, Bitmap>(maxEntries);
    }

    @Override
    public Bitmap getBitmap(String url) {
        // Returns null on a miss, which ImageLoader takes as the cue to load. A hit also marks the
        // entry as most recently used.
        return cache.get(url);
    }

    @Override
    public void putBitmap(String url, Bitmap bitmap) {
        // LruCache.put throws on a null value, so a null bitmap is dropped.
        if (bitmap != null) {
            cache.put(url, bitmap);
        }
    }
}
