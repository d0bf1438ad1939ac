/*
 * Stand-in for the Facebook SDK 3.x (not served by any registry here): a plain sign-in stand-in.
 * The user it signs in comes from the system properties torvozo.facebook.username and
 * torvozo.facebook.token; with none given, sign-in and /me answer errors.
 */
package com.facebook;

import android.content.Context;

public final class Settings {

    static final String USERNAME = "torvozo.facebook.username";
    static final String TOKEN = "torvozo.facebook.token";

    private Settings() {}

    /** Install tracking is an ad service: nothing is sent. */
    public static void publishInstallAsync(Context context, String applicationId) {
    }
}
