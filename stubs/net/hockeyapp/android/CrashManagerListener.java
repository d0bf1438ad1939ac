/* Stand-in for the HockeyApp SDK's listener (see CrashManager). */
package net.hockeyapp.android;

public abstract class CrashManagerListener {
    public boolean shouldAutoUploadCrashes() {
        return false;
    }
}
