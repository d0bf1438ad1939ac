/*
 * Reads device and release facts from Build and the default Locale on every call, caching nothing,
 * through instance methods that a subclass can replace.
 */
package com.torvozo.utils;

import android.os.Build;

import java.util.Locale;

/**
 * Facts about the device and its Android release; FakeAndroidVersion overrides the API level.
 */
public class AndroidVersion {

    public int getApiLevel() {
        return Build.VERSION.SDK_INT;
    }

    public String getModelName() {
        return Build.MODEL;
    }

    public String getReleaseVersion() {
        return Build.VERSION.RELEASE;
    }

    public String getLanguage() {
        // Returns the lowercase language code only, without the country, and follows changes to
        // the default locale.
        return Locale.getDefault().getLanguage();
    }

    public boolean isKindleFire() {
        // The manufacturer is compared ignoring case, but the model prefix is case-sensitive, so a
        // model with that prefix in lower case does not match.
        return "Amazon".equalsIgnoreCase(Build.MANUFACTURER) && Build.MODEL.startsWith("Kindle");
    }
}
