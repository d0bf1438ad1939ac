/* Stand-in for the HockeyApp SDK (not served by any registry here): crash reports go nowhere. */
package net.hockeyapp.android;

import android.content.Context;

public class CrashManager {
    /**
     * Unlike HockeyApp, installs no crash handler.
     */
    public static void register(Context context, String appId, CrashManagerListener listener) {
    }
}
