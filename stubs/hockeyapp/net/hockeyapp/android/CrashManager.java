// Stand-in for the HockeyApp SDK (a crash-report service that has shut down): registering does nothing.
package net.hockeyapp.android;

import android.content.Context;

public class CrashManager {
    public static void register(Context context, String appIdentifier, CrashManagerListener listener) {
    }
}
