/*
 * EventService sends analytics events to Amplitude and attaches a fresh snapshot of app, tour,
 * scene, segment, sync, location and deep-link context to each one. Its first access registers it
 * on the app, engine and store Otto buses, and handlers there turn user, playback, segment,
 * trigger and ownership events into named events or cache updates. initializeWithApplication must
 * succeed before logEvent does anything. Otherwise events are dropped with an error log. The
 * handlers share lastSceneStarted, lastScenePaused and the cached tourOwnership, so the order in
 * which bus events arrive decides which scene and pause events are emitted.
 */
package com.belvevan.detour.service

import android.app.Application
import android.util.Log

import com.amplitude.api.Amplitude
import com.amplitude.api.AmplitudeClient
import com.amplitude.api.Identify
import com.belvevan.detour.apiclient.models.Ownership
import com.belvevan.detour.apiclient.models.TourRevision
import com.belvevan.detour.apiclient.models.User
import com.belvevan.detour.core.AppBus
import com.belvevan.detour.core.DeepLinkController
import com.belvevan.detour.core.SettingsController
import com.belvevan.detour.core.SystemMonitor
import com.belvevan.detour.core.UserClient
import com.belvevan.detour.extensions.merge
import com.belvevan.detour.store.OwnershipStore
import com.belvevan.detour.store.StoreBus
import com.belvevan.detour.sync.SyncService
import com.belvevan.engine.EngineBus
import com.belvevan.engine.PlaybackState
import com.belvevan.engine.Scene
import com.belvevan.engine.Segment
import com.belvevan.engine.Tour
import com.belvevan.engine.components.LocationTrigger
import com.squareup.otto.Subscribe

import java.util.Date

import org.json.JSONObject

object EventService {
    /**
     * Gates logEvent. It turns true only at the very end of a successful initializeWithApplication
     * and never goes back to false.
     */
    private var initialized = false
    private val TAG = "EventService"

    private val amplitude: AmplitudeClient? by lazy { Amplitude.getInstance() }
    private lateinit var bundleIdentifier: String
    /**
     * Stays -1 until initializeWithApplication reads the package versionCode.
     */
    private var bundleVersion: Int = -1

    /**
     * Runs when the object is first referenced, so bus events posted before any code touches
     * EventService are not received.
     */
    init {
        AppBus.get().register(EventService)
        EngineBus.get().register(EventService)
        StoreBus.get().register(EventService)
    }

    val amplitudeUserId: String?
        get() = amplitude?.userId

    val amplitudeDeviceId: String?
        get() = amplitude?.deviceId

    /**
     * A null application or key returns silently and leaves initialized false, so every later
     * logEvent is dropped. The bundle id is set before updateCurrentUser, which returns early
     * while it is uninitialized.
     */
    fun initializeWithApplication(application: Application?, apiKey: String?) {
        if (application == null || apiKey == null) return
        bundleIdentifier = application.applicationContext.packageName
        bundleVersion = application.packageManager.getPackageInfo(application.packageName, 0).versionCode
        amplitude?.initialize(application, apiKey)
        amplitude?.enableForegroundTracking(application)
        amplitude?.setMinTimeBetweenSessionsMillis(1800000) // 30 minutes
        updateCurrentUser()
        initialized = true
    }

    /**
     * Builds the payload by merging each context snapshot into one object in a fixed order, then
     * the caller's properties last. It then logs it locally and sends it to Amplitude.
     */
    fun logEvent(name: String, eventProperties: JSONObject? = null) {
        if (!initialized) {
            Log.e(TAG, "logEvent called before EventService being initialized")
            return
        }

        // The context is recomputed on every call, so the values reflect state at the moment of
        // logging, not when the triggering bus event was created.
        val properties = JSONObject()
        properties.merge(systemProperties())
        properties.merge(tourProperties())
        properties.merge(sceneProperties())
        properties.merge(segmentProperties())
        properties.merge(syncProperties())
        properties.merge(locationProperties())
        properties.merge(utmProperties())
        if (eventProperties != null) {
            properties.merge(eventProperties)
        }
        Log.i(TAG, "$name: $properties")
        amplitude?.logEvent(name, properties)
    }

    /**
     * Uses Identify.setOnce, so Amplitude keeps the first value recorded for the key and ignores
     * later ones. Unlike logEvent, this is not gated by initialized.
     */
    fun setUserValueOnce(key: String, value: String) {
        val identify = Identify()
        identify.setOnce(key, value)
        amplitude?.identify(identify)
    }

    // User

    private fun updateCurrentUser() {
        // User bus events can arrive before initialization. Reading the lateinit bundleIdentifier
        // then would throw UninitializedPropertyAccessException.
        if (!::bundleIdentifier.isInitialized) return
        val properties = JSONObject()
        properties.putOpt("bundle_id", bundleIdentifier)
        properties.putOpt("bundle_version", bundleVersion)
        val user = UserClient.currentUser
        if (user != null) {
            amplitude?.setUserId(user.id)
            properties.merge(propertiesForUser(user))
        } else {
            // With no user, the stored user properties are cleared, and only the bundle id and
            // version are set again below.
            amplitude?.clearUserProperties()
        }
        amplitude?.setUserProperties(properties)
    }

    private fun propertiesForUser(user: User): JSONObject {
        val json = JSONObject()
        json.putOpt("email", user.email)
        json.putOpt("name", user.fullName)
        json.putOpt("type", user.accountType.rawValue)
        json.putOpt("role", user.role.rawValue)
        json.putOpt("zip", user.zip)
        return json
    }

    /**
     * Foreground maps to active, visible but not foreground to inactive, and anything else to
     * background.
     */
    private fun applicationState(): String {
        return when {
            AppLifecycleHandler.isApplicationInForeground -> { "active" }
            AppLifecycleHandler.isApplicationVisible -> { "inactive" }
            else -> { "background" }
        }
    }

    @Subscribe fun onUserChanged(event: UserClient.Event.UserRefreshed) {
        updateCurrentUser()
    }

    /**
     * The user is updated before logging, so user_logged_in is sent under the new user id and
     * properties.
     */
    @Subscribe fun onUserLoggedIn(event: UserClient.Event.UserLoggedIn) {
        updateCurrentUser()
        logEvent("user_logged_in")
    }

    /**
     * The event is logged before the update, so user_logged_out is still attributed to the
     * departing user.
     */
    @Subscribe fun onUserLoggedOut(event: UserClient.Event.UserLoggedOut) {
        logEvent("user_logged_out")
        updateCurrentUser()
    }

    // Context

    private val syncService by lazy { SyncService.get() }
    /**
     * Cached ownership for the current tour. It is refreshed whenever tour properties are built
     * and cleared when the ownership store changes.
     */
    private var tourOwnership: Ownership? = null

    private fun systemProperties(): JSONObject {
        val json = JSONObject()
        json.putOpt("app_state", applicationState())
        json.putOpt("battery_level", SystemMonitor.batteryLevel())
        json.putOpt("battery_state", SystemMonitor.batteryState())
        json.putOpt("wifi_connected", SystemMonitor.isWifiConnected())
        return json
    }

    private fun tourProperties(): JSONObject {
        val revision = TourController.tourRevision
        val metadata = revision?.metadata
        // With no revision or metadata, no tour keys are added at all.
        if (revision == null || metadata == null) return JSONObject()
        val json = JSONObject()
        json.putOpt("tour_id", metadata.id)
        json.putOpt("tour_name", metadata.name)
        json.putOpt("tour_revision_id", revision.id)
        json.putOpt("tour_is_offline", revision.isOffline)
        json.putOpt("tour_is_published", revision.isPublished)
        // This call refreshes tourOwnership as a side effect, so the attribution on the next line
        // reads the value just looked up. Swapping the two lines would report a stale attribution.
        json.putOpt("tour_ownership", ownershipPropertyForTourRevision(revision))
        json.putOpt("tour_ownership_attribution", tourOwnership?.attribution)

        // The session pair holds an id and an optional start date. The duration is in whole
        // seconds by Long division, so a start 90,700 ms ago gives 90.
        TourController.tourSession()?.let { tourSession ->
            json.putOpt("tour_session_id", tourSession.first)
            tourSession.second?.let {
                // a tour session has started
                val utcNow = Date().time
                val duration = (utcNow - it.time) / 1000
                json.putOpt("tour_start_time", tourSession.second)
                json.putOpt("tour_duration", duration)
            }
        }
        return json
    }

    private fun sceneProperties(): JSONObject {
        val tour = TourController.tour
        val scene = TourController.scene
        if (tour == null || scene == null) return JSONObject()
        return propertiesForScene(scene, tour)
    }

    private fun segmentProperties(): JSONObject {
        val scene = TourController.scene
        val segment = scene?.currentSegment
        if (scene == null || segment == null) return JSONObject()
        return propertiesForSegment(segment, scene)
    }

    private fun syncProperties(): JSONObject {
        // Sync keys are reported only while a tour session exists.
        if (TourController.tourSession() == null) { return JSONObject() }

        val syncRole = when {
            syncService.isLeader -> "leader"
            syncService.isFollower -> "follower"
            else -> "none"
        }
        val json = JSONObject()
        json.putOpt("sync_role", syncRole)
        // Counts the joined peers plus this device, so two joined peers give 3.
        json.putOpt("sync_group_size", syncService.getJoinedPeerCount() + 1)
        // putOpt skips null values, so sync_group_id is omitted outside a group.
        json.putOpt("sync_group_id", if (syncService.isInGroup) syncService.groupID else null)
        return json
    }

    private fun locationProperties(): JSONObject {
        val location = com.belvevan.detour.core.SensorManager.currentLocation
        val json = JSONObject()
        // putOpt ignores nulls, so without a current location the three location keys are simply
        // absent.
        json.putOpt("location_lat", location?.latitude)
        json.putOpt("location_lng", location?.longitude)
        json.putOpt("location_acc", location?.accuracy)
        // Marks the location as simulated whenever pan-to-move is enabled in settings.
        json.putOpt("location_simulated", SettingsController.isPanToMoveEnabled)

        // The nearest route intersection is reported only when the current scene has a route that
        // provides one.
        val pathLocation = TourController.scene?.route?.nearestIntersection
        if (pathLocation != null) {
            json.putOpt("path_location_lat", pathLocation.latitude)
            json.putOpt("path_location_lng", pathLocation.longitude)
            json.putOpt("path_location_floor", pathLocation.floor)
        }

        return json
    }

    private fun utmProperties(): JSONObject {
        val json = JSONObject()
        json.putOpt("utm_session_id", DeepLinkController.utmSessionIdentifier)
        json.putOpt("utm_ref", DeepLinkController.utmRef)
        return json
    }

    // JSON helpers

    private fun propertiesForScene(scene: Scene, tour: Tour): JSONObject {
        val json = JSONObject()
        json.putOpt("scene_id", scene.identifier)
        json.putOpt("scene_name", scene.name)
        // indexOf yields -1 if the scene is not in the tour's scene list.
        json.putOpt("scene_index", tour.scenes.indexOf(scene))
        json.putOpt("scene_is_nearby", scene.isNearbyAudio)
        json.putOpt("scene_is_navigation", scene.isNavigation)
        json.putOpt("scene_progress", progressForScene(scene))
        return json
    }

    private var lastSceneStarted: Scene? = null
    private var lastScenePaused: Pair<Scene, Date>? = null

    /**
     * Progress is elapsed over estimated duration. A duration of 120 with 30 remaining gives 0.75.
     * Negative elapsed time is clamped to 0, and a non-positive duration gives 0.
     */
    private fun progressForScene(scene: Scene): Float {
        val rawTimeRemaining = scene.estimatedTimeRemaining().toDouble()
        val rawDuration = scene.estimatedDuration().toDouble()
        val rawTimeElapsed = rawDuration - rawTimeRemaining
        val rawProgress = if (rawDuration > 0.0) {
            val normalizedTimeElapsed = if (rawTimeElapsed < 0.0) 0.0 else rawTimeElapsed
            normalizedTimeElapsed / rawDuration
        } else {
            0.0
        }
        return rawProgress.toFloat()
    }

    private fun propertiesForSegment(segment: Segment, scene: Scene): JSONObject {
        val json = JSONObject()
        json.putOpt("segment_id", segment.identifier)
        json.putOpt("segment_index", scene.segments.indexOf(segment))
        json.putOpt("segment_motion", motionTypeForSegment(segment))
        return json
    }

    private fun motionTypeForSegment(segment: Segment) : String {
        return when (segment.motionType) {
            Segment.MotionType.Stationary -> { "stationary" }
            Segment.MotionType.Walking -> { "walking" }
            // The else branch maps any other motion type to "none" as well.
            Segment.MotionType.None -> { "none" }
            else -> { "none" }
        }
    }

    private fun ownershipForTourRevision(revision: TourRevision): Ownership? {
        // The cache is overwritten only when the revision has a metadata id. Otherwise the
        // previously cached ownership is returned.
        revision.metadata?.id?.let { tourOwnership = OwnershipStore.ownershipForSKU(it) }
        return tourOwnership
    }

    /**
     * PERMANENT ownership reports "purchased" and other types report their raw value. With no
     * ownership, a sync follower reports "slave" and anyone else "unknown".
     */
    private fun ownershipPropertyForTourRevision(revision: TourRevision): String {
        return ownershipForTourRevision(revision)?.let {
            if (it.ownershipType == Ownership.OwnershipType.PERMANENT) {
                "purchased"
            } else {
                it.ownershipType.rawValue
            }
        } ?: if (syncService.isFollower) {
            "slave"
        } else {
            "unknown"
        }
    }

    @Subscribe fun onSceneDidChangePlaybackState(event: Scene.DidChangePlaybackStateEvent) {
        val (scene, playbackState) = Pair(event.scene, event.playbackState)
        if (scene == null || playbackState == null) return
        when (playbackState) {
            PlaybackState.Playing -> {
                // if the same scene was previously paused, report scene_resumed with the pause duration
                lastScenePaused?.let {
                    if (it.first == scene) {
                        val utcNow = Date().time
                        val duration = (utcNow - it.second.time) / 1000.0
                        val properties = JSONObject().putOpt("pause_duration", duration)
                        logEvent("scene_resumed", properties)
                    }
                }
                // Cleared on every Playing state, so each pause yields at most one scene_resumed.
                lastScenePaused = null
            }
            PlaybackState.Paused -> {
                // don't report pauses while no segment is current
                if (scene.currentSegment != null) {
                    logEvent("scene_paused")
                    lastScenePaused = Pair(scene, Date())
                }
            }
            PlaybackState.Stopped -> {
                logEvent("scene_stopped")
                // Both trackers are reset, so the next segment start, even in the same scene, logs
                // scene_started again.
                lastSceneStarted = null
                lastScenePaused = null
            }
            else -> { }
        }
    }

    @Subscribe fun onSceneDidEnd(event: Scene.DidEndEvent) {
        val (scene, isEndOfTour) = Pair(event.scene, event.isEndOfTour)
        val tour = TourController.tour
        if (scene == null || tour == null) return
        val properties = propertiesForScene(scene, tour)
        // putOpt replaces the estimated progress already set by propertiesForScene and forces it
        // to 1.0 for a completed scene.
        properties.putOpt("scene_progress", 1.0f)
        logEvent("scene_completed", properties)
        if (isEndOfTour) {
            // tour_completed reuses the same scene properties, including the forced progress.
            logEvent("tour_completed", properties)
        }
    }

    @Subscribe fun segmentDidStartPlaying(event: Segment.DidStartPlayingEvent) {
        val segment = event.segment
        val scene = TourController.scene
        val tourSession = TourController.tourSession()
        if (segment == null || scene == null || tourSession == null) return

        // if this is the first segment playing, report tour_started and start tour_session timing
        if (tourSession.second == null) {
            logEvent("tour_started")
            TourController.startTourSession()
        }

        // if this is the first segment playing for the scene, report a scene_started
        if (scene != lastSceneStarted) {
            logEvent("scene_started")
            lastSceneStarted = scene
        }

        logEvent("segment_started", propertiesForSegment(segment, scene))
    }

    @Subscribe fun segmentDidChangeCompleted(event: Segment.DidChangeCompletedEvent) {
        val segment = event.segment
        val scene = TourController.scene
        if (segment == null || scene == null) return

        // The event reports any change of the completed flag. Only a change to completed is
        // logged.
        if (segment.isCompleted) {
            logEvent("segment_completed", propertiesForSegment(segment, scene))
        }
    }

    @Subscribe fun locationTriggerDidEnter(event: LocationTrigger.DidEnterEvent) {
        val trigger = event.trigger
        val segment = trigger.segment
        val scene: Scene? = TourController.scene
        if (segment == null || scene == null) return
        val properties = propertiesForSegment(segment, scene)
        // The trigger's position is reported as the center of its shape's bounding rectangle, with
        // the shape's floor.
        val rect = trigger.shape.boundingRect
        val center = rect.getCenter()
        properties.putOpt("trigger_lat", center.latitude)
        properties.putOpt("trigger_lng", center.longitude)
        properties.putOpt("trigger_floor", trigger.shape.floor)
        logEvent("trigger_entered", properties)
    }

    // cleanup

    @Subscribe fun ownershipStoreObjectsDidChange(event: OwnershipStore.Event.OwnershipStoreObjectsDidChange) {
        // Only drops the cache. The next tourProperties call looks the ownership up again from the
        // store.
        tourOwnership = null
    }
}
