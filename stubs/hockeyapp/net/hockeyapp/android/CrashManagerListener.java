// Stand-in for the HockeyApp SDK (a crash-report service that has shut down): the app's crash-report preferences.
package net.hockeyapp.android;

public abstract class CrashManagerListener {
    public boolean shouldAutoUploadCrashes() {
        return false;
    }
}
