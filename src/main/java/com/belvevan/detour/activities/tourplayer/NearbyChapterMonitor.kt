/*
 * Finds the closest chapter within 50 metres of the device and posts a NearbyChapterDidChange
 * event on the app bus when that choice changes to a different non-null chapter. Bus events drive
 * it: a scene change replaces the chapter list, which recomputes at the current location, and each
 * location update recomputes too. Recomputations are throttled by locationUpdateInterval, and a
 * call inside that window schedules one retry on the main thread, replacing any pending retry.
 * Call create before events can arrive; destroy cancels the pending retry and unregisters.
 */
package com.belvevan.detour.activities.tourplayer

import android.location.Location
import android.os.Handler
import android.os.Looper
import com.belvevan.detour.apiclient.support.DateUtils
import com.belvevan.detour.core.AppBus
import com.belvevan.detour.core.SensorManager
import com.belvevan.detour.extensions.timeIntervalSince
import com.belvevan.detour.extensions.toLocation
import com.belvevan.detour.extensions.toMilliseconds
import com.belvevan.detour.service.TourController
import com.belvevan.engine.Chapter
import com.squareup.otto.Subscribe
import java.lang.ref.WeakReference
import java.util.Date
import java.util.Timer
import java.util.TimerTask

class NearbyChapterMonitor {
    data class NearbyChapterDidChange(val nearbyChapter: Chapter)

    var nearbyChapter: Chapter? = null
    private set(value) {
        val oldValue = field
        field = value

        // Reassigning the same chapter posts nothing, and clearing to null posts nothing either.
        if (value == oldValue) return
        if (value != null) {
            AppBus.get().post(NearbyChapterDidChange(value))
        }
    }

    var chapters: MutableList<Chapter> = mutableListOf()
    set(value) {
        field = value

        // Whenever we change chapters, make sure nearbyChapter isn't cached.
        val currentLocation = SensorManager.currentLocation
        if (currentLocation != null) {
            updateNearbyChapterAtLocation(currentLocation)
        }
    }

    private var nextUpdateTimer: Timer? = null
    private val maximumNearbyDistance = 50.0
    private val locationUpdateInterval = 5.0
    internal val handler = Handler(Looper.getMainLooper())

    private var lastLocationUpdate = DateUtils.beginningOfTime

    fun create() {
        AppBus.get().register(this)
    }

    fun destroy() {
        nextUpdateTimer?.cancel()
        AppBus.get().unregister(this)
    }

    internal fun updateNearbyChapterAtLocation(location: Location) {
        val currentTime = Date()
        // The retry waits the full interval from this call, not just the remainder.
        if (currentTime.timeIntervalSince(lastLocationUpdate) < locationUpdateInterval) {
            // Updated too recently: retry on the main thread once the interval has passed.
            nextUpdateTimer?.cancel()

            // The weak reference keeps a pending timer from holding the monitor, so the retry does
            // nothing once the monitor is collected.
            val weakThis = WeakReference(this)
            val timer = Timer()
            timer.schedule(object : TimerTask() {
                override fun run() {
                    // The TimerTask runs on the Timer's own thread, and posting moves the update
                    // to the main looper.
                    handler.post {
                        val self = weakThis.get()
                        if (self != null) {
                            self.updateNearbyChapterAtLocation(location)
                        }
                    }
                }
            }, locationUpdateInterval.toMilliseconds())

            nextUpdateTimer = timer
            return
        }

        var nearest: Pair<Chapter, Double>? = null
        for (chapter in chapters) {
            val distance = location.distanceTo(chapter.position.toLocation()).toDouble()
            // The check is strict, so a chapter exactly 50 metres away is excluded. On equal
            // distances the earlier chapter in the list wins. An empty list or no chapter in range
            // yields null.
            if (distance < maximumNearbyDistance && (nearest == null || distance < nearest.second)) {
                nearest = chapter to distance
            }
        }
        nearbyChapter = nearest?.first
        // This is set only after a real computation, so a throttled call never extends the window.
        lastLocationUpdate = Date()
    }

    @Subscribe
    fun tourControllerDidChangeScene(event: TourController.DidChangeSceneEvent) {
        // The old list is emptied in place, so any other holder of it sees it cleared. Then the
        // setter reassigns and recomputes.
        chapters.clear()
        chapters = mutableListOf<Chapter>().also {
            it.addAll(event.scene.chapters)
        }
    }

    @Subscribe
    fun sensorManagerDidUpdateLocation(event: SensorManager.DidUpdateLocationEvent) {
        updateNearbyChapterAtLocation(
            location = event.location
        )
    }

}
