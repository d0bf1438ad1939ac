/*
 * Subclasses BitmapCache without adding behavior, passing the entry limit straight to the
 * inherited constructor.
 */
package com.torvozo.accessory;

import com.torvozo.utils.BitmapCache;

/**
 * A small cache of its own for the bitmaps sent to the watch.
 */
public class AccessoryBitmapCache extends BitmapCache {

    public AccessoryBitmapCache(int maxEntries) {
        super(maxEntries);
    }
}
