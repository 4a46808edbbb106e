// Stand-in for the HockeyApp SDK (a usage-metrics service that has shut down): registering does nothing.
package net.hockeyapp.android.metrics;

import android.app.Application;

public class MetricsManager {
    public static void register(Application application) {
    }
}
