/*
 * Maps a font-family integer, read from a view's XML attributes, to a Typeface loaded from the
 * app's assets. getTypeface reads the attribute and picks an asset file, then hands it to
 * makeTypeface, which looks up or loads the font and caches it by file name. Each file is loaded
 * once per instance. An attribute that is missing or unknown yields null, so the caller keeps the
 * platform's default typeface.
 */
package com.torvozo.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;

import com.google.common.collect.Maps;
import com.torvozo.R;

import java.util.Map;

import javax.inject.Singleton;

@Singleton
public class CustomTypeface {

    /**
     * These values 1 to 6 must match the integers declared for the styleable attribute; 0 is the
     * "not set" default.
     */
    private static final int PROXIMA_NOVA = 1;
    private static final int PROXIMA_NOVA_LIGHT = 2;
    private static final int PROXIMA_NOVA_BOLD = 3;
    private static final int PROXIMA_NOVA_SEMI_BOLD = 4;
    private static final int PROXIMA_NOVA_CONDENSED_SEMI_BOLD = 5;
    private static final int FRANKLIN_GOTHIC = 6;

    /**
     * Keyed by asset file name; entries are never removed, so each loaded font lives as long as
     * this object.
     */
    private final Map<String, Typeface> typefaceCache = Maps.newHashMap();

    public Typeface getTypeface(Context context, AttributeSet attrs) {
        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.View);
        // Index 0 is read with default 0, which falls to the default case and returns null. The
        // array is recycled straight away because TypedArrays are pooled and must be handed back.
        int fontFamilyEnumValue = array.getInteger(0, 0);
        array.recycle();

        Typeface typeface = null;
        switch (fontFamilyEnumValue) {
            case PROXIMA_NOVA:
                typeface = makeTypeface(context, "Proxima_Nova_Reg.otf");
                break;
            case PROXIMA_NOVA_LIGHT:
                typeface = makeTypeface(context, "Proxima_Nova_Light.otf");
                break;
            case PROXIMA_NOVA_BOLD:
                typeface = makeTypeface(context, "Proxima_Nova_Bold.otf");
                break;
            case PROXIMA_NOVA_SEMI_BOLD:
                typeface = makeTypeface(context, "Proxima_Nova_Semi_Bold.otf");
                break;
            case PROXIMA_NOVA_CONDENSED_SEMI_BOLD:
                typeface = makeTypeface(context, "Proxima_Nova_Condensed_Semi_Bold.otf");
                break;
            case FRANKLIN_GOTHIC:
                typeface = makeTypeface(context, "ITCFranklinGothicStd-Demi.otf");
                break;
            default: // no_op - use default, non-custom typeface
                break;
        }
        return typeface;
    }

    /**
     * Returns the cached Typeface for fontFile if there is one; otherwise loads and stores it. For
     * example, two views asking for the bold file share one Typeface object.
     */
    final Typeface makeTypeface(Context context, String fontFile) {
        Typeface typeface = typefaceCache.get(fontFile);

        if (typeface == null) {
            typeface = Typeface.createFromAsset(context.getAssets(), fontFile);
            typefaceCache.put(fontFile, typeface);
        }

        return typeface;
    }
}
