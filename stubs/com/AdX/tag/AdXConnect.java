/* Stand-in for the AdX ad-tracking SDK (an ad service, not served here): nothing is tracked. */
package com.AdX.tag;

import android.content.Context;

public class AdXConnect {
    public static void getAdXConnectInstance(Context context, boolean isUpdate, int flags) {
    }

    public static void getAdXConnectEventInstance(Context context, String event, String data, String currency) {
    }
}
