/*
 * Keeps one active tour and its current scene, and ties scene playback to downloads, device
 * location, group sync and saved restoration state. beginTour stores the revision and tour, starts
 * location updates and hands the first scene to beginScene. beginScene becomes the scene's
 * delegate, starts its download job, points the sync service at it and builds its route. The scene
 * then calls back through the SceneDelegate methods: sceneShouldPlaySegment refuses a segment that
 * is not downloaded and records it as awaitingSegment, and download and sync events clear that
 * segment and resume playback. Transport calls go to the sync service on a follower device and to
 * the scene otherwise, and every state change is posted to AppBus on the main looper.
 */
package com.belvevan.detour.service

import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.location.Location
import android.media.ThumbnailUtils
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.util.Pair
import com.belvevan.detour.activities.tourplayer.AudioPreviewPlayer
import com.belvevan.detour.apiclient.models.TourMetadata
import com.belvevan.detour.apiclient.models.TourRevision
import com.belvevan.detour.apiclient.support.DateUtils
import com.belvevan.detour.core.AppBus
import com.belvevan.detour.core.SensorManager
import com.belvevan.detour.core.SettingsController
import com.belvevan.detour.core.SoundEffectPlayer
import com.belvevan.detour.core.UserClient
import com.belvevan.detour.download.DownloadJobState
import com.belvevan.detour.download.DownloadManager
import com.belvevan.detour.download.MediaFileManager
import com.belvevan.detour.download.SceneDownloadJob
import com.belvevan.detour.extensions.currentProgress
import com.belvevan.detour.extensions.toBitmap
import com.belvevan.detour.extensions.toPosition
import com.belvevan.detour.model.RealmManager
import com.belvevan.detour.model.SceneRestoration
import com.belvevan.detour.store.TourPlayStateStore
import com.belvevan.detour.sync.SyncService
import com.belvevan.engine.Chapter
import com.belvevan.engine.PlaybackState
import com.belvevan.engine.Scene
import com.belvevan.engine.SceneDelegate
import com.belvevan.engine.Segment
import com.belvevan.engine.SyncState
import com.belvevan.engine.Tour
import com.belvevan.engine.components.EndOfScene
import com.belvevan.engine.components.LocationTrigger
import com.belvevan.engine.components.RouteSection
import com.belvevan.engine.components.playable.question.Answer
import com.belvevan.engine.geometry.Position
import com.belvevan.engine.routing.Route
import com.belvevan.engine.routing.RouteStep
import com.belvevan.engine.routing.Waypoint
import com.squareup.otto.Subscribe
import java.util.ArrayList
import java.util.Date
import java.util.Locale
import java.util.UUID
import org.json.JSONObject

/**
 * Singleton that registers with AppBus on first use and acts as the delegate of whichever scene is
 * current.
 */
object TourController: SceneDelegate {

    /**
     * Computed by updateTourProximity. ON_SITE means the scene is not stopped. NEARBY means the
     * next route step is within NEARBY_DISTANCE and the scene can start there, or the user has
     * arrived at that step.
     */
    enum class TourProximity {
        OFF_SITE,
        NEARBY,
        ON_SITE
    }

    /**
     * Mapped by handleRemoteControlEvent. Play and Pause both toggle on the scene's current state,
     * so the one you pick does not decide the result.
     */
    enum class RemoteControlEvent {
        Play,
        Pause,
        PreviousTrack,
        Rewind,
        NextTrack,
        FastForward,
    }

    /**
     * Set by restoreSceneOnPlay. While it is true, the next play() applies the saved sync state
     * instead of starting the scene normally. A notification is posted only when the value
     * actually changes.
     */
    var isRestoreSceneEnabled: Boolean = false
        private set(value) {
            val changed = value != field
            field = value
            if (changed)
                postNotification(DidChangeRestoreSceneEnabledEvent(value))
        }

    /**
     * Detaches the old scene's delegate before attaching the new one, so callbacks from a replaced
     * scene no longer reach this controller. Assigning null only detaches.
     */
    var scene: Scene? = null
        private set(value) {
            field?.delegate = null
            field = value
            value?.delegate = this
        }

    var tourRevision: TourRevision? = null
        private set
    var tour: Tour? = null
        private set
    /**
     * The segment that playback is blocked on, either because this device lacks its media or
     * because the group is still waiting for it. Every assignment recomputes segmentWaitState.
     */
    private var awaitingSegment: Segment? = null
        set(value) {
            field = value
            updateSegmentWaitState()
        }
    private var previousPlayState: PlaybackState = PlaybackState.Stopped
    /**
     * Set when applySyncState fails. When the awaited segment later becomes ready,
     * clearAwaitingSegmentIfDownloaded retries restoreSceneState instead of calling play(), and
     * updateTourProximity skips the start-position check.
     */
    private var isRestoringScene: Boolean = false
    /**
     * Download job for the current scene. beginScene replaces it and endTour clears it. Most
     * wait-state logic does nothing while it is null.
     */
    private var sceneDownloadJob: SceneDownloadJob? = null
    /**
     * True only when beginTour itself resumed the tour download job, so endTour suspends only a
     * download that this controller started.
     */
    private var didStartDownloadingTour: Boolean = false
    /**
     * Compared in milliseconds with the time since sessionUpdatedAt in updateTourSession. A longer
     * gap starts a new session identifier.
     */
    internal var TOUR_SESSION_TIMEOUT = 10800000L // 3 hours
    /**
     * Upper bound on position.distanceFromPosition to the next route step for the NEARBY state.
     */
    private val NEARBY_DISTANCE = 150.0
    private val soundEffectPlayer: SoundEffectPlayer = SoundEffectPlayer.get()
    /**
     * Passed to scene.seekByAddingTimeInterval. The backward value is negated when it is used.
     */
    const val SEEK_FORWARD_SECONDS = 15.0
    const val SEEK_BACKWARD_SECONDS = 15.0
    /**
     * When isFollower is true, every transport action is sent to this service instead of the local
     * scene.
     */
    internal val syncService: SyncService = SyncService.get()

    val currentRouteStep: RouteStep?
        get() = scene?.route?.currentStep

    /**
     * Event types are posted through postNotification. Each one that carries data captures it at
     * the moment of posting.
     */
    data class DidUpdateUserPositionEvent(val position: Position)
    data class DidChangeProximityEvent(internal var proximity: TourProximity)
    data class DidChangeSceneEvent(internal var scene: Scene)
    /**
     * Carries no data, so subscribers read sceneProgress when they receive it.
     */
    class DidUpdateSceneProgressEvent
    /**
     * Updated from sceneDidUpdateSyncState. Unlike the other observed properties, every assignment
     * posts an event, even when the value is unchanged.
     */
    var sceneProgress: Float? = null
        private set(value) {
            field = value
            postNotification(DidUpdateSceneProgressEvent())
        }
    data class DidChangeSegmentWaitStateEvent(val segmentWaitState: SegmentWaitState)
    data class DidChangeRestoreSceneEnabledEvent(val isRestoreSceneEnabled: Boolean)
    /**
     * Carries no data, so subscribers read isRemotePlaybackEnabled.
     */
    class DidChangeRemotePlaybackEnabledEvent
    data class DidChangeNowPlayingInfo(val image: Bitmap?, val title: String?, val subtitle: String?)

    /**
     * Last known position from onLocationChanged, possibly snapped to the route's nearest
     * intersection. beginScene copies it into each new scene.
     */
    var userPosition: Position? = null
        private set

    /**
     * The steps run in order: stop any preview, play the click sound, then do exactly one of three
     * things. A follower forwards to the group, an armed restore is applied once, and otherwise
     * the scene plays.
     */
    fun play() {
        // Stop the audio preview if it is playing
        if (AudioPreviewPlayer.isPlaying()) {
            AudioPreviewPlayer.stopAudio()
        }
        soundEffectPlayer.play()
        if (syncService.isFollower) {
            syncService.play()
        } else if (isRestoreSceneEnabled) {
            restoreSceneState()
            // Disarming here means the next play() starts the scene directly instead of applying
            // the restore again.
            isRestoreSceneEnabled = false
        } else {
            scene?.play()
        }
    }

    /**
     * sceneShouldPlaySegment sets awaitingSegment before it calls this method, so a pause forced
     * by missing media skips the sound effect.
     */
    fun pause() {
        // Only play pause sound if audio for the scene isn't already paused
        if (awaitingSegment == null) {
            soundEffectPlayer.pause()
        }
        if (syncService.isFollower) {
            syncService.pause()
        } else {
            scene?.pause()
        }
    }

    /**
     * Uses the pause sound effect. A follower asks the group to stop, and any other device stops
     * its own scene.
     */
    fun stop() {
        soundEffectPlayer.pause()
        if (syncService.isFollower) {
            syncService.stop()
        } else {
            scene?.stop()
        }
    }

    /**
     * The sound effect plays in both branches. The local branch moves forward by
     * SEEK_FORWARD_SECONDS.
     */
    fun seekForward() {
        soundEffectPlayer.fastForward()
        if (syncService.isFollower) {
            syncService.seekForward()
        } else {
            scene?.seekByAddingTimeInterval(SEEK_FORWARD_SECONDS)
        }
    }

    /**
     * Moves back by SEEK_BACKWARD_SECONDS by passing a negative interval to the same seek call
     * used for forward.
     */
    fun seekBackward() {
        soundEffectPlayer.rewind()
        if (syncService.isFollower) {
            syncService.seekBackward()
        } else {
            scene?.seekByAddingTimeInterval(-SEEK_BACKWARD_SECONDS)
        }
    }

    /**
     * On a non-follower, fires the next location trigger so playback continues without the user
     * reaching that location.
     */
    fun forcePlay() {
        if (syncService.isFollower) {
            syncService.forcePlay()
        } else {
            scene?.fireNextLocationTrigger()
        }
    }

    /**
     * Restoration state is deleted first, so a later play() cannot jump back to the saved
     * position. Deleting it also disarms any pending restore.
     */
    fun skipToChapter(chapter: Chapter) {
        deleteSceneRestorationState()
        if (syncService.isFollower) {
            syncService.skipToChapter(chapter)
        } else {
            scene?.skipToChapter(chapter)
        }
    }

    /**
     * Posts DidChangeProximityEvent only when the value changes, so repeated location updates with
     * the same result stay silent.
     */
    var proximity: TourProximity = TourProximity.OFF_SITE
        private set(value) {
            val changed = value != field
            field = value
            if (changed)
                postNotification(DidChangeProximityEvent(value))
        }

    /**
     * None, Local or Group, computed by updateSegmentWaitState. An event is posted only on change.
     */
    var segmentWaitState: SegmentWaitState = SegmentWaitState.None
        private set(value) {
            val changed = field != value
            field = value
            if (changed)
                postNotification(DidChangeSegmentWaitStateEvent(value))
        }

    init {
        AppBus.get().register(this)
    }

    /**
     * Never available for tours with more than one scene. Otherwise it follows the metadata flag,
     * and is false when metadata is missing.
     */
    fun isRemotePlaybackAvailable(): Boolean {
        if (isMultiSceneTour()) {
            return false
        }
        return tourRevision?.metadata?.isRemotePlaybackAvailable ?: false
    }

    /**
     * Throws if no tour is active. An unknown identifier is logged and nothing changes.
     */
    fun loadSceneWithIdentifier(identifier: String) {
        val tour = this.tour ?: throw RuntimeException("No tour specified.")
        val scene = tour.sceneForIdentifier(identifier)
        if (scene != null) {
            loadScene(scene)
        } else {
            Log.e("Detour", "No scene found for identifier $identifier")
        }
    }

    /**
     * Locale defaults to the device default.
     */
    fun loadLocalizedSceneForIdentifier(identifier: String, locale: Locale = Locale.getDefault()) {
        val tour = this.tour ?: throw RuntimeException("No tour specified")
        val seedScene = tour.sceneForIdentifier(identifier)
        if (seedScene == null) {
            Log.e("Detour", "No scene found for identifier $identifier")
            return
        }
        // Use the base identifier set of scenes to find the equivalent scene localized to the specified locale.
        // Fail over to the original scene if none is found.
        val destinationScene = tour.sceneForBaseIdentifier(seedScene.baseIdentifier, locale) ?:
        seedScene
        loadScene(destinationScene)
    }

    /**
     * A follower asks the group to switch scenes. Otherwise the scene starts locally at once.
     */
    private fun loadScene(scene: Scene) {
        if (syncService.isFollower) {
            syncService.loadScene(scene)
        } else {
            beginScene(scene)
        }
    }

    /**
     * A paused scene also counts as playing. Only Stopped, or having no scene, gives false.
     */
    fun isPlayingScene(): Boolean {
        val playState = scene?.playbackState ?: return false
        return (playState == PlaybackState.Playing) || (playState == PlaybackState.Paused)
    }

    fun isStationaryOrArrived(): Boolean {
        return isPlayingStationarySegment() || isArrivedAtDestination()
    }

    /**
     * True only for a stationary segment that has started and is not yet completed.
     */
    fun isPlayingStationarySegment(): Boolean {
        val segment = scene?.currentSegment ?: return false
        val isStationary = segment.motionType == Segment.MotionType.Stationary
        return isStationary && segment.state != PlaybackState.Stopped && !segment.isCompleted
    }

    /**
     * Same started-and-not-completed test as the stationary check, but for segments that allow
     * multiple destinations.
     */
    fun isPlayingBranchingSegment(): Boolean {
        val segment = scene?.currentSegment ?: return false
        val isBranching = segment.allowsMultipleDestinations
        return isBranching && segment.state != PlaybackState.Stopped && !segment.isCompleted
    }

    /**
     * Uses the scene's userPosition rather than the controller's. Any missing piece gives false.
     */
    fun isArrivedAtDestination(): Boolean {
        val route = scene?.route ?: return false
        val step = route.currentStep ?: return false
        val userPosition = this.scene?.userPosition ?: return false
        return step.isDestination && step.isArrivedAtPosition(userPosition)
    }

    /**
     * True when the current scene is the tour's first scene. False when no scene is loaded.
     */
    fun isDefaultScene(): Boolean {
        val scene = this.tour?.scenes?.firstOrNull()
        val defaultScene = this.scene ?: return false
        return defaultScene == scene
    }

    fun isMultiSceneTour(): Boolean {
        val tour = this.tour ?: return false
        return tour.scenes.size > 1
    }

    /**
     * A tour counts as indoor when its metadata lists at least one venue.
     */
    fun isIndoorTour(): Boolean {
        val venues = this.tourRevision?.metadata?.venues ?: return false
        return venues.count() > 0
    }

    /**
     * Ignored while a tour is already active, so endTour must come first. Nothing is stored if the
     * revision has no tour object.
     */
    fun beginTour(tourRevision: TourRevision) {
        if (this.tourRevision != null) {
            return
        }

        // Obtain the tour object
        val tour = tourRevision.tourObject ?: return
        val scene = tour.scenes.first() ?: return

        this.tourRevision = tourRevision
        this.tour = tour

        // Runs before the first scene so the session is renewed or extended as the tour opens.
        updateTourSession()

        // Start location updates
        SensorManager.startLocationUpdates()

        val downloadManager = DownloadManager
        // The lookup may return null, which leaves didStartDownloadingTour false.
        val downloadJob = downloadManager.downloadJobForTourRevision(tourRevision, doNotCreate = true)
        DownloadManager.prioritizeTourRevision(tourRevision)
        // A paused tour download is resumed only for single-scene tours. Multi-scene tours rely on
        // the per-scene jobs started in beginScene.
        didStartDownloadingTour = downloadJob?.let {
            if (it.state() != DownloadJobState.Running && !isMultiSceneTour()) {
                it.resume()
                true
            } else {
                false
            }
        } ?: false

        // Show the scene
        beginScene(scene)

        // Log open tour event
        EventService.logEvent("tour_opened", null)
    }

    /**
     * The scene is stopped while tourRevision, tour and its delegate link are still set. The
     * references are cleared afterwards.
     */
    fun endTour(resetSession: Boolean = false) {
        if (this.tourRevision == null) {
            return
        }

        // Log close tour event
        EventService.logEvent("tour_closed", null)

        // Stop the scene
        this.scene?.stop()

        sceneDownloadJob = null
        awaitingSegment = null

        this.tourRevision?.let {
            // Suspends the tour download only if beginTour resumed it.
            if (didStartDownloadingTour) {
                DownloadManager.downloadJobForTourRevision(it, doNotCreate = true)?.suspend()
            }
        }

        // Start a new session for the next time the user takes a tour
        if (resetSession) {
            // Clearing sessionIdentifier means the next beginTour's updateTourSession sees a null
            // identifier and creates a new one, whatever the timeout.
            resetTourSession()
        }

        tourRevision = null
        tour = null
        // Goes through the scene setter, which detaches this controller as the delegate.
        scene = null
        isRestoreSceneEnabled = false

        SensorManager.stopLocationUpdates()
        proximity = TourProximity.OFF_SITE

        // With scene already null, the setter posts only if the value changed, and neither moves
        // the location nor touches the mixer.
        isRemotePlaybackEnabled = false

        // Handler() binds to the calling thread's Looper, so endTour must run on a thread that has
        // one. Leaving the group is deferred to a later pass of that loop.
        Handler().post {
            syncService.leaveGroup()
            syncService.setScene(null)
        }
    }

    /**
     * Throws unless beginTour has already set tourRevision. Reloading the current scene returns
     * early, so its download job and route are left as they are.
     */
    fun beginScene(scene: Scene) {// Make sure the tour is set before calling this
        val tourRevision = this.tourRevision ?: throw RuntimeException("tourRevision is null")

        if (this.scene == scene) {
            return
        }

        // Clean up state associated with the previous scene.
        this.scene?.let {
            // Only a playing scene is stopped. A paused previous scene is left paused.
            if (it.playbackState == PlaybackState.Playing) {
                it.stop()
            }
        }

        // Assign the new scene
        this.scene = scene
        isRestoreSceneEnabled = false
        isRestoringScene = false

        // Suspend the current scene's download unless in rental mode
        val shouldSuspendCurrentSceneJob = !SettingsController.isRentalMode
        if (shouldSuspendCurrentSceneJob) {
            sceneDownloadJob?.suspend()
        }

        // Download all remaining content for the scene.
        sceneDownloadJob = DownloadManager.downloadJobForScene(scene, tourRevision)
        sceneDownloadJob?.resume()

        awaitingSegment = null // reset the awaited segment for the new scene
        syncService.tourRevision = tourRevision
        syncService.setScene(scene)
        val user = UserClient.currentUser
        // Sync is switched on only for a signed-in, non-anonymous user. This method never switches
        // it off.
        if (user != null && !user.isAnonymous) {
            syncService.isAvailable = true
        }

        // A fresh route always replaces any saved restoration route the scene had.
        scene.route = Route.routeForScene(scene)
        scene.userPosition = userPosition
        val nextStep = scene.route?.currentStep

        // When both settings are on, the simulated device location jumps to the next step. A
        // missing floor becomes floor 1.
        if (SettingsController.isPanToMoveEnabled && SettingsController.isMoveToSceneEnabled && nextStep != null) {
            val toPosition = nextStep.position
            val toLocation = Location("Detour")
            toLocation.longitude = toPosition.longitude
            toLocation.latitude = toPosition.latitude
            SensorManager.setLocation(toLocation, toPosition.floor ?: 1)
        }

        // Runs after the route and userPosition are assigned, because proximity is measured from
        // both.
        updateTourProximity()

        postNotification(DidChangeSceneEvent(scene))
    }

    /**
     * Works directly on the scene, bypassing the sync group and any armed restore.
     */
    fun restartScene() {
        scene?.let {
            it.stop()
            it.play()
        }
    }

    /**
     * Null when there is no revision, metadata or session identifier. The start date stays null
     * until startTourSession runs.
     */
    fun tourSession(): Pair<String, Date?>? {
        val metadata = tourRevision?.metadata ?: return null
        val sessionIdentifier = metadata.sessionIdentifier ?: return null
        return Pair(sessionIdentifier, metadata.sessionStartedAt)
    }

    /**
     * Needs an existing session identifier. The start time is written in a synchronous realm
     * transaction and also recorded in TourPlayStateStore under the metadata id.
     */
    fun startTourSession() {
        val metadata = tourRevision?.metadata ?: return
        metadata.sessionIdentifier ?: return
        val sessionStartedAt = Date()

        RealmManager.getRealm().beginTransaction()
        metadata.sessionStartedAt = sessionStartedAt
        RealmManager.getRealm().commitTransaction()

        TourPlayStateStore.setStartedAt(sessionStartedAt, metadata.id)
    }

    /**
     * Values are captured before the async transaction, which loads the record again by id.
     * Example: a last update 4 hours ago gives 14,400,000 > 10,800,000, so a new UUID is made and
     * sessionStartedAt is cleared. A gap of 1 hour keeps the identifier. Either way
     * sessionUpdatedAt becomes now.
     */
    private fun updateTourSession() {
        val metadata = tourRevision?.metadata ?: return
        val metadataId = metadata.id
        val sessionIdentifier = metadata.sessionIdentifier
        val now = Date()
        val lastSessionUpdate = metadata.sessionUpdatedAt ?: DateUtils.beginningOfTime

        RealmManager.getRealm().executeTransactionAsync { realm ->
            val dbMetadata = realm.where(TourMetadata::class.java)
                    .equalTo("id", metadataId)
                    .findFirst()
            // If the record is not found, nothing is written.
            dbMetadata ?: return@executeTransactionAsync

            if (now.time - lastSessionUpdate.time > TOUR_SESSION_TIMEOUT || sessionIdentifier == null) {
                dbMetadata.sessionIdentifier = UUID.randomUUID().toString()
                dbMetadata.sessionStartedAt = null
            }

            dbMetadata.sessionUpdatedAt = now
            realm.copyToRealmOrUpdate(dbMetadata)
        }
    }

    /**
     * Clears all three session fields synchronously on the fetched metadata object.
     */
    private fun resetTourSession() {
        val metadata = tourRevision?.metadata ?: return

        RealmManager.getRealm().beginTransaction()
        metadata.sessionIdentifier = null
        metadata.sessionStartedAt = null
        metadata.sessionUpdatedAt = null
        RealmManager.getRealm().commitTransaction()
    }

    fun sceneForIdentifier(identifier: String): Scene? {
        return this.tour?.sceneForIdentifier(identifier)
    }

    fun sceneForBaseIdentifier(baseIdentifier: String, locale: Locale?): Scene? {
        return this.tour?.sceneForBaseIdentifier(baseIdentifier, locale)
    }

    /**
     * Example for a stopped scene that can start at the user's position: 120 from the next step
     * gives NEARBY, and 200 away without arrival gives OFF_SITE. Any state other than Stopped,
     * paused included, gives ON_SITE.
     */
    private fun updateTourProximity() {
        val scene = this.scene ?: run {
            this.proximity = TourProximity.OFF_SITE
            return
        }

        // In multi-scene tours, keep the on-site state once it's set.
        if (isMultiSceneTour() && this.proximity == TourProximity.ON_SITE) {
            return
        }

        val position = userPosition
        val nextStep = scene.route?.currentStep
        var proximity = TourProximity.OFF_SITE

        if (scene.playbackState != PlaybackState.Stopped) {
            proximity = TourProximity.ON_SITE
        } else if (position != null && nextStep != null) {
            val distance = position.distanceFromPosition(nextStep.position)
            // During a pending restore the scene may resume mid-route, so the start-position check
            // is skipped.
            val canPlayFromPosition = scene.isPlayableStartingAtPosition(position) || isRestoringScene
            val atDestination = nextStep.isArrivedAtPosition(position)
            if ((distance <= NEARBY_DISTANCE && canPlayFromPosition) || atDestination) {
                proximity = TourProximity.NEARBY
            }
        }

        this.proximity = proximity
    }

    /**
     * Order matters: the group learns the awaited segment's status before the job state, then
     * playback may resume, and only then is the wait state recomputed.
     */
    private fun sceneDownloadDidChange() {
        sceneDownloadJob?.let {
            awaitingSegment?.let { awaitingSegment ->
                val isSegmentDownloaded = it.isSegmentDownloaded(awaitingSegment)
                syncService.sendDownloadRequestForSegment(awaitingSegment, isSegmentDownloaded)
            }
            syncService.sendStateForSceneDownloadJob(it)
            clearAwaitingSegmentIfDownloaded()
            updateSegmentWaitState()
        }
    }

    /**
     * Playback resumes only when the segment is downloaded here and no group member is still
     * waiting for it. A pending restore is retried in preference to a plain play().
     */
    private fun clearAwaitingSegmentIfDownloaded() {
        val sceneDownloadJob = this.sceneDownloadJob ?: return
        val awaitingSegment = awaitingSegment ?: return
        if (!sceneDownloadJob.isSegmentDownloaded(awaitingSegment) || syncService.isWaitingForSegment(awaitingSegment)) {
            // Still waiting for this segment, locally or in the group.
            return
        }

        this.awaitingSegment = null
        if (!syncService.isFollower) { // Allow sync service to handle this when following
            if (isRestoringScene) {
                restoreSceneState()
            } else {
                play()
            }
        }
    }

    /**
     * Local means this device lacks the media, and Group means it has the media and waits for
     * peers. With no job, the previous state is left as it is.
     */
    private fun updateSegmentWaitState() {
        sceneDownloadJob?.let {
            awaitingSegment?.let { awaitingSegment ->
                segmentWaitState = if (!it.isSegmentDownloaded(awaitingSegment)) {
                    SegmentWaitState.Local // This device hasn't downloaded the media. Network is required!
                } else {
                    SegmentWaitState.Group // This device is waiting for one or more members of the group.
                }
            } ?: run {
                segmentWaitState = SegmentWaitState.None
            }
        }
    }

    /**
     * Events for other tour revisions are ignored.
     */
    @Subscribe
    fun onSceneDownloadJobStateChanged(event: SceneDownloadJob.Event.DownloadStateDidChange) {
        if (event.revisionId == tourRevision?.id) {
            sceneDownloadDidChange()
        }
    }

    @Subscribe
    fun onSceneDownloadJobProgressChanged(event: SceneDownloadJob.Event.DownloadProgressDidChange) {
        if (event.revisionId == tourRevision?.id) {
            sceneDownloadDidChange()
        }
    }

    /**
     * A missing scene gives a null state that is not Stopped, so the result is false. The first
     * scene of a multi-scene tour and follower devices never offer restore.
     */
    fun canRestoreScene(): Boolean {
        val isStopped = scene?.playbackState == PlaybackState.Stopped
        if (!isStopped) {
            return false
        }
        if (isMultiSceneTour() && isDefaultScene()) {
            return false
        }
        val hasState = sceneRestorationState() != null
        val isFollower = syncService.isFollower
        return hasState && !isFollower
    }

    /**
     * Looks up the persisted restoration by the scene's identifier and converts it to a SyncState.
     */
    private fun sceneRestorationState(): SyncState? {
        return scene?.let {
            val restoration = SceneRestoration.findForSceneIdentifier(it.identifier)
            restoration?.syncState()
        }
    }

    /**
     * Builds the scene's route from the saved sync state, so it starts at the saved step.
     */
    private fun sceneRestorationRoute(): Route? {
        val scene = this.scene ?: return null
        val syncState = sceneRestorationState() ?: return null
        return Route.routeForScene(scene, syncState)
    }

    /**
     * Arms the restore without playing. The saved route is swapped in and the position is
     * re-posted, so map views show where playback will resume.
     */
    fun restoreSceneOnPlay() {
        if (scene == null || sceneRestorationState() == null) {
            return
        }

        if (scene?.playbackState != PlaybackState.Stopped) {
            // Only restore when the scene is stopped.
            return
        }

        isRestoreSceneEnabled = true
        scene?.route = sceneRestorationRoute()
        userPosition?.let {
            postNotification(DidUpdateUserPositionEvent(it))
        }
    }

    fun deleteSceneRestorationState() {
        scene?.let {
            deleteRestorationStateForScene(it)
        }
    }

    /**
     * Deletes the persisted state for this scene's identifier, then always disarms the restore
     * flag.
     */
    private fun deleteRestorationStateForScene(scene: Scene) {
        SceneRestoration.deleteForSceneIdentifier(scene.identifier)
        // A restore armed from the deleted state has nothing left to apply, and the scene gets its
        // own route back in place of the saved one.
        if (isRestoreSceneEnabled) {
            scene.route = Route.routeForScene(scene)
            userPosition?.let {
                postNotification(DidUpdateUserPositionEvent(it))
            }
        }
        isRestoreSceneEnabled = false
    }

    /**
     * Keyed by the state's sceneID. The record is created on the first save and updated on later
     * saves.
     */
    private fun saveSceneRestorationState(state: SyncState) {
        val sceneId = state.sceneID
        val restoration = SceneRestoration.findForSceneIdentifier(sceneId) ?:
        SceneRestoration.createForSceneIdentifier(sceneId)
        restoration?.updateWithSyncState(state)
    }

    /**
     * Forcing Playing into the saved state makes applying it resume playback. If applySyncState
     * fails, isRestoringScene stays true so the restore can be retried once the awaited segment is
     * ready.
     */
    private fun restoreSceneState() {
        val scene = this.scene ?: return
        val syncState = this.sceneRestorationState() ?: return
        syncState.playbackState = PlaybackState.Playing

        val didRestore = scene.applySyncState(syncState)

        if (!didRestore) {
            isRestoringScene = true
        } else {
            isRestoringScene = false
            userPosition?.let {
                postNotification(DidUpdateUserPositionEvent(it))
            }
        }
    }

    /**
     * The subtitle prefers the current route step's name over the segment's name. The image is
     * center-cropped to a 350 by 350 thumbnail for the lock screen.
     */
    private fun updateLockScreenNowPlayingInfo() {
        val title = scene?.name
        val subtitle = scene?.route?.currentStep?.name ?: scene?.currentSegment?.name
        val drawable = scene?.currentImage ?: scene?.defaultImage
        val image = drawable?.let {
            ThumbnailUtils.extractThumbnail(it.toBitmap(), 350, 350)
        }
        postNotification(DidChangeNowPlayingInfo(image, title, subtitle))
    }

    /**
     * Unlike the other setters, the location move and mixer muting run on every assignment, even
     * when the value is unchanged. While enabled, license-restricted audio is muted.
     */
    var isRemotePlaybackEnabled: Boolean = false
        private set(value) {
            val changed = value != field
            field = value
            if (changed) {
                postNotification(DidChangeRemotePlaybackEnabledEvent())
            }
            val currentSegment = this.scene?.currentSegment

            if (isRemotePlaybackEnabled && currentSegment != null) {
                moveToLocation(currentSegment)
            }
            this.scene?.mixer?.shouldMuteLicenseRestrictedAudio = isRemotePlaybackEnabled
        }

    /**
     * The raw position goes to the scene first. The route's nearest intersection, read after that,
     * then replaces the position in both the scene and the controller.
     */
    @Subscribe
    fun onLocationChanged(event: SensorManager.DidUpdateLocationEvent) {
        var position = event.location.toPosition()
        position.floor = SensorManager.currentFloor
        scene?.let {
            it.userPosition = position
            val nearestPosition: Position? = it.route?.nearestIntersection
            nearestPosition?.let { nearest ->
                it.userPosition = nearest
                position = nearest
            }
        }
        userPosition = position
        updateTourProximity()
        postNotification(DidUpdateUserPositionEvent(position))
    }

    /**
     * Moves the simulated location to the first waypoint of the segment's RouteSection. Nothing
     * happens without that component or without waypoints.
     */
    private fun moveToLocation(segment: Segment) {
        val routeSection: RouteSection = segment.componentOfType(RouteSection::class.java) ?: return
        val position = if (routeSection.waypoints.size > 0) {
            routeSection.waypoints[0].position
        } else {
            null
        }
        position ?: return
        val toLocation = Location("Detour")
        toLocation.latitude = position.latitude
        toLocation.longitude = position.longitude
        SensorManager.setLocation(toLocation, position.floor)
    }

    /**
     * Ignored when there is no scene or it is stopped, so a remote control cannot start a stopped
     * scene. Each action is logged with a remote_control flag.
     */
    fun handleRemoteControlEvent(event: RemoteControlEvent) {
        scene?.let {
            if (it.playbackState == PlaybackState.Stopped) {
                return
            }
            when (event) {
                RemoteControlEvent.PreviousTrack, RemoteControlEvent.Rewind -> {
                    seekBackward()
                    logRemoteControlEvent("transport_seek_backward")
                }
                RemoteControlEvent.NextTrack, RemoteControlEvent.FastForward -> {
                    seekForward()
                    logRemoteControlEvent("transport_seek_forward")
                }
                RemoteControlEvent.Play, RemoteControlEvent.Pause -> {
                    if (it.playbackState == PlaybackState.Playing) {
                        pause()
                        logRemoteControlEvent("transport_pause")
                    } else {
                        play()
                        logRemoteControlEvent("transport_play")
                    }
                }
            }
        }
    }

    /**
     * Logs the event with metadata {"remote_control": true}, which marks it as coming from a
     * remote control.
     */
    private fun logRemoteControlEvent(event: String) {
        val metadata: JSONObject = JSONObject()
        metadata.put("remote_control", true)
        EventService.logEvent(event, metadata)
    }

    /**
     * A change in joined peers triggers a proximity recalculation.
     */
    @Subscribe
    fun syncServiceJoinedPeerCountDidChange(event: SyncService.JoinedPeerCountDidChangeNotification) {
        updateTourProximity()
    }

    /**
     * Throws an AssertionError if the event carries no request. The segment stays awaited while it
     * is missing here or the group still waits for it. An unknown segment id leaves
     * awaitingSegment unchanged.
     */
    @Subscribe
    fun syncServiceDownloadRequestDidChange(event: SyncService.DownloadRequestDidChangeNotification) {
        val scene = this.scene ?: return
        val sceneDownloadJob = this.sceneDownloadJob ?: return

        val downloadRequest = event.request ?: throw AssertionError("Expected segment download request in notification: $event")

        sceneDownloadJob.resume()

        scene.segmentForIdentifier(downloadRequest.segmentID)?.let {
            // Prioritize the requested segment if it isn't downloaded yet, and keep waiting
            // for it while the group is still waiting for it.
            if (!sceneDownloadJob.isSegmentDownloaded(it)) {
                awaitingSegment = it
                sceneDownloadJob.prioritizeSegment(it)
            } else if (syncService.isWaitingForSegment(it)) {
                awaitingSegment = it
            } else {
                awaitingSegment = null
            }
        }

        syncService.sendStateForSceneDownloadJob(this.sceneDownloadJob)
    }

    /**
     * The awaited segment's status is re-sent before clearing is tried, so peers learn this
     * device's state first.
     */
    @Subscribe
    fun syncServiceDownloadStatesDidChange(event: SyncService.DownloadStatesDidChangeNotification) {
        val awaitingSegment = this.awaitingSegment
        val sceneDownloadJob = this.sceneDownloadJob
        if (awaitingSegment != null && sceneDownloadJob != null) {
            val isSegmentDownloaded = sceneDownloadJob.isSegmentDownloaded(awaitingSegment)
            syncService.sendDownloadRequestForSegment(awaitingSegment, isSegmentDownloaded)
        }
        clearAwaitingSegmentIfDownloaded()
        updateSegmentWaitState()
    }

    /**
     * Every event is delivered on the main thread after the current call returns, so subscribers
     * may see it after later state changes.
     */
    private fun postNotification(event: Any) {
        Handler(Looper.getMainLooper()).post {
            AppBus.get().post(event)
        }
    }

    /**
     * Throws if no download job exists. The job is resumed on every check. A leader also waits for
     * the group, so Example: downloaded here but still awaited by a peer gives false.
     */
    override fun sceneShouldPlaySegment(scene: Scene, segment: Segment): Boolean {
        // To restrict playback to downloaded content, check the download job to verify if this
        // segment has been downloaded.
        val sceneDownloadJob: SceneDownloadJob = this.sceneDownloadJob ?: throw RuntimeException("Scene download job not set on tour controller")
        sceneDownloadJob.resume()
        val isSegmentDownloaded = sceneDownloadJob.isSegmentDownloaded(segment)
        val isWaitingForSegment = syncService.isLeader && syncService.isWaitingForSegment(segment)
        if (!isSegmentDownloaded || isWaitingForSegment) {
            // A follower only refuses the segment, while any other device records it, prioritizes
            // its download, asks the group and pauses. Download events later clear it and call
            // play().
            if (!syncService.isFollower) {
                awaitingSegment = segment
                sceneDownloadJob.prioritizeSegment(segment)
                syncService.sendDownloadRequestForSegment(segment, isSegmentDownloaded)
                pause()
            }

            // Segment is not ready to play.
            return false
        }
        return true
    }

    /**
     * On Stopped, this scene's job is suspended, its media is removed in non-rental multi-scene
     * tours, and single-scene tours arm a restore. On Playing, remote or nearby-audio scenes fire
     * their next trigger.
     */
    override fun sceneDidChangePlaybackState(scene: Scene, state: PlaybackState) {
        if (state == PlaybackState.Stopped) {
            sceneDownloadJob?.let {
                if (it.scene == scene) {
                    it.suspend()
                    awaitingSegment = null
                }
            }

            val tourRevision = this.tourRevision
            if (tourRevision != null && isMultiSceneTour() && !SettingsController.isRentalMode) {
                MediaFileManager.removeFilesForScene(scene, tourRevision)
            }

            if (!isMultiSceneTour()) {
                restoreSceneOnPlay()
            }
        }

        if (state == PlaybackState.Playing) {
            if (isRemotePlaybackEnabled || scene.isNearbyAudio) {
                scene.fireNextLocationTrigger()
            }
        }

        updateTourProximity()
    }

    override fun sceneDidChangeCurrentImage(scene: Scene, image: Drawable) {
        updateLockScreenNowPlayingInfo()
    }

    /**
     * Needs tour metadata. For a single-scene tour, reaching a segment with an EndOfScene
     * component marks the tour complete.
     */
    override fun sceneDidChangeCurrentSegment(scene: Scene, segment: Segment) {
        tourRevision?.metadata?.let {
            if (this.isRemotePlaybackEnabled) {
                moveToLocation(segment)
            }

            if (!isMultiSceneTour() && segment.componentOfType(EndOfScene::class.java) != null) {
                TourPlayStateStore.setComplete(true, it.id)
            }
        }
    }

    /**
     * A route update can change the next step, so both proximity and the lock-screen subtitle are
     * refreshed.
     */
    override fun sceneDidUpdateRoute(scene: Scene, route: Route, step: RouteStep) {
        updateTourProximity()
        updateLockScreenNowPlayingInfo()
    }

    /**
     * Newly set triggers are fired at once only while playing, and only in remote or nearby-audio
     * mode.
     */
    override fun sceneDidChangeLocationTriggers(scene: Scene, triggers: ArrayList<LocationTrigger>) {
        if (scene.playbackState == PlaybackState.Playing) {
            if (isRemotePlaybackEnabled || scene.isNearbyAudio) {
                scene.fireNextLocationTrigger()
            }
        }
    }

    override fun sceneDidReachWaypoint(scene: Scene, waypoint: Waypoint) {
    }

    override fun sceneDidUpdateSyncState(scene: Scene, syncState: SyncState) {
        if (scene.isNavigation) {
            // Navigation scenes don't save restoration state
            return
        }

        // Each update saves the state and refreshes sessionUpdatedAt, so an active scene keeps its
        // session from timing out.
        saveSceneRestorationState(syncState)
        updateTourSession()

        sceneProgress = scene.currentProgress()
    }

    /**
     * Returns 0.0 when there is no scene or the scene is a navigation scene.
     */
    fun timeRemaining(): Double {
        scene?.let {
            return if (!it.isNavigation) it.estimatedTimeRemaining() else 0.0
        }
        return 0.0
    }

    override fun sceneDidAskQuestionWithTitle(
            scene: Scene, title: String,
            message: String,
            answers: List<Answer>
    ) {
    }

    /**
     * Deleting the saved state lets the next play start from the beginning, and also disarms any
     * pending restore.
     */
    override fun sceneDidEnd(scene: Scene, isEndOfTour: Boolean, nextSceneIdentifier: String?) {
        deleteRestorationStateForScene(scene)
    }
}
