/*
 * Builds a Volley ImageLoader backed by an injected BitmapCache and a request queue for the
 * context obtained once at construction.
 */
package com.torvozo.binding;

import android.app.ActivityManager;
import android.content.Context;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;
import com.google.inject.Inject;
import com.google.inject.Provider;
import com.torvozo.utils.BitmapCache;

public class ImageLoaderProvider implements Provider<ImageLoader> {

    @Inject
    private BitmapCache bitmapCache;

    private final Context context;

    @Inject
    public ImageLoaderProvider(Provider<Context> context) {
        this.context = context.get();
    }

    @Override
    public ImageLoader get() {
        final ActivityManager activityManager =
                (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);

        // Each call creates a new request queue; the module binds this provider as a singleton so
        // one loader is shared.
        return new ImageLoader(Volley.newRequestQueue(context), bitmapCache);
    }
}
