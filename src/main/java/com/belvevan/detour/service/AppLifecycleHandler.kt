package com.belvevan.detour.service

import android.app.Activity
import android.app.Application
import android.os.Bundle
import com.belvevan.detour.core.Compass

/**
 * Counts the app's started and resumed activities. The compass runs while any of them is visible.
 */
class AppLifecycleHandler : Application.ActivityLifecycleCallbacks {

    override fun onActivityStarted(activity: Activity) {
        if (startedCount++ == 0) {
            Compass.start(activity.applicationContext)
        }
    }

    override fun onActivityStopped(activity: Activity) {
        if (--startedCount == 0) {
            Compass.stop()
        }
    }

    override fun onActivityResumed(activity: Activity) {
        resumedCount++
    }

    override fun onActivityPaused(activity: Activity) {
        resumedCount--
    }

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {}

    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}

    override fun onActivityDestroyed(activity: Activity) {}

    companion object {
        private var startedCount = 0
        private var resumedCount = 0

        /**
         * An activity of the app is resumed: the user is using the app.
         */
        val isApplicationInForeground: Boolean
            get() = resumedCount > 0

        /**
         * An activity of the app is started, though maybe under a dialog or another window.
         */
        val isApplicationVisible: Boolean
            get() = startedCount > 0
    }
}
