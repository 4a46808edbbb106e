/*
 * Hosts the explore screen for one tour revision and hands playback to ScenePlayerActivity.
 * onCreate checks the two intent extras, starts EngineService in the foreground and picks a
 * single-scene or multi-scene explore fragment. While resumed, the activity is registered on three
 * Otto buses, and its @Subscribe methods turn button events from child views into navigation,
 * preview audio, scene playback or group sync. Location permission gates the tour: once it is
 * granted, the revision's contents are loaded if needed and TourController.beginTour runs, and a
 * restore dialog may follow. Playing a scene binds to the running EngineService, sets up its media
 * session, starts TourController and opens the scene player, while segment wait changes are timed
 * and logged across recreation.
 */
package com.belvevan.detour.activities.tourplayer

import android.app.PendingIntent
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.net.Uri
import android.os.Bundle
import android.os.IBinder
import android.provider.Settings
import android.support.design.widget.Snackbar
import android.support.v4.app.DialogFragment
import android.support.v4.app.FragmentManager
import android.support.v4.content.ContextCompat
import android.support.v7.app.AppCompatActivity
import android.view.MenuItem
import android.widget.FrameLayout
import android.widget.RelativeLayout

import com.belvevan.detour.R
import com.belvevan.detour.activities.ModalWebViewFragment
import com.belvevan.detour.activities.auth.AuthenticateActivity
import com.belvevan.detour.activities.hud.GroupSyncFragment
import com.belvevan.detour.activities.hud.HUDAlertDialogFragment
import com.belvevan.detour.activities.hud.RestoreTourDialogFragment
import com.belvevan.detour.activities.listings.TourListingActivity
import com.belvevan.detour.activities.listings.VideoPlayerActivity
import com.belvevan.detour.activities.slideInFragment
import com.belvevan.detour.activities.tourplayer.holder.TourStartInformationViewHolder
import com.belvevan.detour.activities.tourplayer.holder.TourSyncViewHolder
import com.belvevan.detour.apiclient.models.TourMetadata
import com.belvevan.detour.apiclient.models.TourRevision
import com.belvevan.detour.core.AppBus
import com.belvevan.detour.core.PermissionsHelper
import com.belvevan.detour.core.SensorManager
import com.belvevan.detour.core.SettingsController
import com.belvevan.detour.core.ShareController
import com.belvevan.detour.core.UserClient
import com.belvevan.detour.extensions.timeIntervalSince
import com.belvevan.detour.iab.IabManager
import com.belvevan.detour.service.EngineService
import com.belvevan.detour.service.EventService
import com.belvevan.detour.service.SegmentWaitState
import com.belvevan.detour.service.TourController
import com.belvevan.detour.store.ListingStore
import com.belvevan.detour.store.StoreBus
import com.belvevan.detour.store.StoreError
import com.belvevan.detour.store.TourStore
import com.belvevan.detour.sync.SyncService
import com.belvevan.detour.utils.Constants
import com.belvevan.detour.utils.getBrowserIntent
import com.belvevan.detour.utils.getGoogleMapsDirectionsIntent
import com.belvevan.engine.EngineBus
import com.belvevan.engine.PlaybackState
import com.belvevan.engine.Scene
import com.squareup.otto.Subscribe

import java.util.Date

import org.json.JSONObject

/**
 * Shows a tour's explore screen and forwards to the ScenePlayerActivity when a scene plays
 */
class TourPlayerActivity : AppCompatActivity(),
    GroupSyncFragment.Delegate,
    HUDAlertDialogFragment.NoticeDialogListener,
    RestoreTourDialogFragment.RestoreTourDialogListener {

    /**
     * Read from the launching intent on first access and cached afterwards. onCreate finishes
     * early when either extra is null, before any lazy field here is touched.
     */
    private val tourRevisionId by lazy {
        intent.getStringExtra(TOUR_REVISION_ID_EXTRA)
    }
    private val tourId by lazy {
        intent.getStringExtra(TOUR_ID_EXTRA)
    }

    /**
     * May be null; tintColor and the share and tips helpers all handle the missing case.
     */
    private val tourMetadata: TourMetadata? by lazy {
        TourStore.tourForIdentifier(tourId)
    }

    /**
     * Throws when TourStore has no revision for the id. It is first read by loadExploreFragment
     * during onCreate, so a missing revision fails there rather than later.
     */
    private val tourRevision: TourRevision by lazy {
        TourStore.tourRevisionForIdentifier(tourRevisionId) ?:
            throw Exception("Tour Revision not found")
    }

    /**
     * Only isFollower() is consulted, to decide whether this device ends or advances the tour on
     * its own.
     */
    private val syncService = SyncService.get()
    /**
     * Previous wait state, kept so logDownloadWaitEvents can detect transitions. It is saved and
     * restored with the instance state.
     */
    private var lastSegmentWaitState = SegmentWaitState.None
    /**
     * Start times of the current download and group waits. Each is meaningful only while
     * lastSegmentWaitState is Local or Group respectively, and is reset on entering that state.
     */
    private var downloadWaitStartTime = Date()
    private var groupWaitStartTime = Date()

    /**
     * Falls back to the default color when metadata is missing; the same tint is passed to the
     * scene player, mini transport, category and map screens.
     */
    private val tintColor: Int by lazy {
        tourMetadata?.tintColor ?: Constants.DETOUR_DEFAULT_COLOR
    }

    private val miniTransportManager = MiniTransportManager()
    private val miniTransportContainer: FrameLayout by lazy {
        findViewById<FrameLayout>(R.id.mini_transport_container)
    }

    /**
     * Keeps register and unregister calls paired, so a second onResume or onPause without its
     * counterpart does nothing.
     */
    private var isRegisteredOnNotificationBuses = false
    /**
     * Set when sync is tapped while logged out. It survives the trip to AuthenticateActivity
     * through the saved state and is consumed by showSyncAfterLogin in onResume.
     */
    private var syncRequested = false

    /**
     * Used only by playScene. bindService is called with flags 0, so the connection succeeds only
     * because onCreate already started EngineService.
     */
    private val serviceConnection = object : ServiceConnection {
        override fun onServiceConnected(name: ComponentName?, binder: IBinder?) {
            // The weak service reference may be cleared; in that case the media session setup is
            // skipped but playback still starts.
            val engineBinder = binder as EngineService.EngineBinder
            engineBinder.serviceReference.get()?.let {
                val intent = ScenePlayerActivity.getIntent(it, tourId, tintColor)
                // The pending intent fires from outside this activity, hence NEW_TASK; SINGLE_TOP
                // reuses a scene player already on top instead of stacking another.
                intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_SINGLE_TOP

                // With request code 0 and FLAG_UPDATE_CURRENT, an existing pending intent gets its
                // extras replaced, so the media session always opens the current tour id and tint.
                val activityPendingIntent = PendingIntent.getActivity(it, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT)
                it.configureMediaSession(activityPendingIntent)
            }

            TourController.play()
            // The binding is released as soon as playback starts, so each playScene call binds
            // afresh and triggers this callback again.
            unbindService(this);

            showScenePlayer()
        }

        override fun onServiceDisconnected(name: ComponentName?) {}
    }

    // Lifecycle
    // ---------

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Both extras are required. Without either one, the activity closes before any layout,
        // service or fragment work.
        val tourRevisionIdExtra = intent.getStringExtra(TOUR_REVISION_ID_EXTRA)
        val tourIdExtra = intent.getStringExtra(TOUR_ID_EXTRA)
        if (tourRevisionIdExtra == null || tourIdExtra == null) {
            finish()
        } else {
            setContentView(R.layout.activity_tour_player)

            // Starts the engine so later bindService calls without an auto-create flag find it
            // running; onDestroy and exitTour stop it.
            ContextCompat.startForegroundService(this, EngineService.getIntent(this))

            // Must run after setContentView, because it looks up fragment_container.
            loadExploreFragment()

            // Tapping the mini transport reopens the scene player.
            miniTransportManager.setupMiniTransport(miniTransportContainer, supportFragmentManager, tintColor) {
                showScenePlayer()
            }
        }
    }

    override fun onResume() {
        super.onResume()

        // Paired with onPause, so bus events reach this activity only while it is resumed.
        registerOnBuses()

        AudioPreviewPlayer.screenName = "tour_player"
        // Runs on every resume, so returning from the system settings with permission granted
        // begins the tour. While permission is held, beginTour and the restore check run again on
        // each resume.
        askForLocationPermissions()

        // Reflects at once, without animation, whether a scene was playing while this screen was
        // away.
        miniTransportManager.setMiniTransportVisible(
            container = miniTransportContainer,
            visible = TourController.isPlayingScene(),
            animated = false
        )

        // Finishes a sync request that was interrupted by the login screen.
        showSyncAfterLogin()

        EventService.logEvent( "tour_player_viewed")
    }

    override fun onPause() {
        super.onPause()

        unregisterFromBuses()
    }

    override fun onDestroy() {
        super.onDestroy()

        // Tears down the whole tour session: location updates, the tour, the engine service, any
        // preview audio and in-app billing.
        SensorManager.stopLocationUpdates()
        TourController.endTour()
        stopService(EngineService.getIntent(this))
        AudioPreviewPlayer.stopAudio()

        IabManager.deactivate(this)
    }

    override fun onSaveInstanceState(outState: Bundle?) {
        outState?.putSerializable(LAST_SEGMENT_WAIT_STATE_KEY, lastSegmentWaitState)
        outState?.putSerializable(DOWNLOAD_WAIT_START_TIME_KEY, downloadWaitStartTime)
        outState?.putSerializable(GROUP_WAIT_START_TIME_KEY, groupWaitStartTime)
        outState?.putBoolean(SYNC_REQUESTED_KEY, syncRequested)

        super.onSaveInstanceState(outState)
    }

    override fun onRestoreInstanceState(savedInstanceState: Bundle?) {
        super.onRestoreInstanceState(savedInstanceState)

        // Each value falls back to its field's initial default when the key is absent or holds
        // another type.
        lastSegmentWaitState =  savedInstanceState?.getSerializable(LAST_SEGMENT_WAIT_STATE_KEY) as? SegmentWaitState ?: SegmentWaitState.None
        downloadWaitStartTime =  savedInstanceState?.getSerializable(DOWNLOAD_WAIT_START_TIME_KEY) as? Date ?: Date()
        groupWaitStartTime =  savedInstanceState?.getSerializable(GROUP_WAIT_START_TIME_KEY) as? Date ?: Date()
        syncRequested = savedInstanceState?.getBoolean(SYNC_REQUESTED_KEY, false) ?: false
    }

    // Actions
    // -------

    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        if (item?.itemId == android.R.id.home) {
            onBackPressed()
            return true
        }

        return super.onOptionsItemSelected(item)
    }

    override fun onBackPressed() {
        // When no fragment is on the back stack and a scene is playing, a confirmation dialog
        // appears. Its positive button finishes the activity, and its negative button only
        // dismisses it.
        if (supportFragmentManager.backStackEntryCount == 0 && TourController.isPlayingScene()) {
            HUDAlertDialogFragment().show(
                supportFragmentManager,
                CONFIRM_EXIT_DIALOG_FRAGMENT_TAG
            )
        } else {
            super.onBackPressed()
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Purchase results go to IabManager. Every other code, including the login request, goes
        // to super; the login outcome is picked up in onResume through syncRequested.
        if (requestCode == PURCHASE_REQUEST_CODE) {
            IabManager.handleActivityResult(
                requestCode,
                resultCode,
                data
            )
        } else {
            super.onActivityResult(requestCode, resultCode, data)
        }
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        if (requestCode == LOCATION_PERMISSIONS_REQUEST_CODE) {
            // On denial the request flow runs again, which then shows either the rationale or the
            // settings snackbar instead of re-prompting blindly.
            if (PermissionsHelper.handleRequestPermissionsResult(permissions, grantResults)) {
                permissionsGranted()
            } else {
                askForLocationPermissions()
            }
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        }
    }

    // Internal
    // --------

    private fun loadExploreFragment() {
        // The tag lookup stops a fragment restored after recreation from being replaced. commitNow
        // attaches the fragment synchronously, before the mini transport is set up.
        if (!tourRevision.isMultiScene) {
            if (supportFragmentManager.findFragmentByTag(SINGLE_SCENE_EXPLORE_FRAGMENT_TAG) == null) {
                supportFragmentManager.beginTransaction().replace(
                    findViewById<FrameLayout>(R.id.fragment_container).id,
                    ExploreSingleSceneFragment.newInstance(tourRevisionId),
                    SINGLE_SCENE_EXPLORE_FRAGMENT_TAG
                ).commitNow()
            }
        } else {
            if (supportFragmentManager.findFragmentByTag(MULTI_SCENE_EXPLORE_FRAGMENT_TAG) == null) {
                supportFragmentManager.beginTransaction().replace(
                    findViewById<FrameLayout>(R.id.fragment_container).id,
                    ExploreMultiSceneFragment.newInstance(tourRevisionId),
                    MULTI_SCENE_EXPLORE_FRAGMENT_TAG
                ).commitNow()
            }
        }
    }

    /**
     * Calls completion at once when the revision already has contents. Otherwise it loads the
     * revision, and on error shows an indefinite snackbar whose OK button retries with the same
     * completion. The completion runs only after a successful load.
     */
    private fun loadTourRevisionIfNeeded(completion: (() -> Unit)?) {
        if (tourRevision.hasContents) {
            completion?.invoke()
        } else {
            TourStore.loadTourRevisionWithIdentifier(tourRevisionId) { storeError: StoreError? ->
                if (storeError != null) {
                    val snackbar = Snackbar.make(
                        findViewById<RelativeLayout>(R.id.tour_player_root),
                        R.string.tour_player_error_opening_tour,
                        Snackbar.LENGTH_INDEFINITE
                    )

                    snackbar.setAction(android.R.string.ok) { _ ->
                        loadTourRevisionIfNeeded(completion)
                    }

                    snackbar.show()
                } else {
                    completion?.invoke()
                }
            }
        }
    }

    private fun registerOnBuses() {
        if (!isRegisteredOnNotificationBuses) {
            EngineBus.get().register(this)
            AppBus.get().register(this)
            StoreBus.get().register(this)
            isRegisteredOnNotificationBuses = true
        }
    }

    private fun unregisterFromBuses() {
        if (isRegisteredOnNotificationBuses) {
            AppBus.get().unregister(this)
            EngineBus.get().unregister(this)
            StoreBus.get().unregister(this)
            isRegisteredOnNotificationBuses = false
        }
    }

    /**
     * Decision order: if permission is granted, start the tour; if it was never asked for, show
     * the system prompt; if it was asked and the platform says a rationale should be shown, show
     * the rationale snackbar; otherwise show a snackbar linking to this app's settings page.
     */
    private fun askForLocationPermissions() {
        if (PermissionsHelper.areLocationPermissionsGranted(this)) {
            permissionsGranted()

            return
        }

        if (!SettingsController.hasAskedForLocationPermissions) {
            PermissionsHelper.requestLocationPermissions(this, LOCATION_PERMISSIONS_REQUEST_CODE)
        } else {
            val shouldAskForPermissions =
                PermissionsHelper.shouldShowLocationRequestPermissionsRationale(this)
            if (SettingsController.hasAskedForLocationPermissions && shouldAskForPermissions) {
                showPermissionsRationale()
            } else {
                showPermissionsNeededSnackbar()
            }
        }
    }

    private fun permissionsGranted() {
        // Contents are loaded before location updates and beginTour, so TourController receives a
        // filled revision. The restore check comes after beginTour because it depends on the tour
        // having begun.
        loadTourRevisionIfNeeded {
            SensorManager.startLocationUpdateWithPermission(this)
            TourController.beginTour(tourRevision)
            if (TourController.canRestoreScene()) {
                showResumeDialog()
            }
        }
    }

    private fun showPermissionsNeededSnackbar() {
        val snackbar =
            Snackbar.make(
                findViewById<FrameLayout>(R.id.tour_player_modal_fragment_root),
                R.string.detour_location_rationale,
                Snackbar.LENGTH_INDEFINITE
            )

        // Opens this app's details page in the system settings, identified by a package URI built
        // from packageName.
        snackbar.setAction(R.string.go_to_settings) { _ ->
            val intent = Intent(
                Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.fromParts("package", packageName, null)
            )
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            startActivity(intent)
        }

        snackbar.show()
    }

    private fun showPermissionsRationale() {
        val snackbar =
            Snackbar.make(
                findViewById<FrameLayout>(R.id.tour_player_modal_fragment_root),
                R.string.detour_location_rationale,
                Snackbar.LENGTH_INDEFINITE
            )

        // OK re-requests the permission with the same request code, so the result comes back to
        // onRequestPermissionsResult.
        snackbar.setAction(android.R.string.ok) { _ ->
            PermissionsHelper.requestLocationPermissions(
                this,
                LOCATION_PERMISSIONS_REQUEST_CODE
            )
        }

        snackbar.show()
    }

    // Subscribers
    // -----------

    @Subscribe
    fun onShareButtonClicked(event: TourStartInformationViewHolder.Event.ShareButtonClicked) {
        // Does nothing when tourMetadata is null.
        shareTour(tourMetadata)
    }

    @Subscribe
    fun onTipsAndHoursClicked(event: TourStartInformationViewHolder.Event.TipsAndHoursClicked) {
        showTipsAndHoursFragment(tourMetadata)
    }

    @Subscribe
    fun onTourDirectionsClicked(event: TourStartInformationViewHolder.Event.TourDirectionsClicked) {
        showDirections(tourRevision)
    }

    @Subscribe
    fun onMoreActionsButtonSelected(event: SceneFragmentEvent.MoreActionsButtonSelected) {
        // Passes whether a preview is playing at the moment the sheet opens.
        val isPreviewPlaying = AudioPreviewPlayer.isPlaying()

        MoreActionsFragment.newInstance(tourId, isPreviewPlaying)
            .show(supportFragmentManager, MoreActionsFragment.TAG)
    }

    @Subscribe
    fun onShowMapButtonSelected(event: SceneFragmentEvent.ShowMapButtonSelected) {
        showMapFragment()
    }

    @Subscribe
    fun onStartTourButtonClicked(event: SceneFragmentEvent.PlaySceneButtonClicked) {
        // The scene id may be null; playScene then plays whatever scene TourController already has
        // loaded.
        playScene(event.sceneId)
    }

    @Subscribe
    fun onPlayerShouldShowHUD(event: SceneFragmentEvent.PlayerShouldShowHUD) {
        showScenePlayer()
    }

    @Subscribe
    fun onTourCategoryClicked(event: SceneFragmentEvent.CategoryClicked) {
        startActivity(TourCategoryActivity.getIntent(this, event.categoryId, tintColor))
    }

    @Subscribe
    fun onNearbyListingClicked(event: SceneFragmentEvent.NearbyListingClicked) {
        startActivity(TourListingActivity.getIntent(this, event.listingId, null))
    }

    @Subscribe
    fun onPlayVideoButtonClicked(event: SceneFragmentEvent.PlayVideoButtonClicked) {
        // Scene audio is stopped before the video opens, so the two do not play at once.
        if (TourController.isPlayingScene()) {
            TourController.stop()
        }

        startActivity(VideoPlayerActivity.getIntent(this, event.uri))
    }

    @Subscribe
    fun onTourActionItemClicked(event: SceneFragmentEvent.TourActionClicked) {
        // A null URI is ignored.
        event.uri?.let {
            startActivity(it.getBrowserIntent())
        }
    }

    @Subscribe
    fun onTipsAndHoursButtonClicked(event: MoreActionsFragment.Event.TipsAndHoursButtonClicked) {
        showTipsAndHoursFragment(tourMetadata)
    }

    @Subscribe
    fun onDirectionsButtonClicked(event: MoreActionsFragment.Event.DirectionsButtonClicked) {
        showDirections(tourRevision)
    }

    @Subscribe
    fun onShareButtonClicked(event: MoreActionsFragment.Event.ShareButtonClicked) {
        shareTour(tourMetadata)
    }

    @Subscribe
    fun onPlayPreviewButtonClicked(event: MoreActionsFragment.Event.PlayPreviewButtonClicked) {
        startStopPreview(event.uri)
    }

    @Subscribe
    fun onPlayListingPreviewButtonClicked(event: FeaturedListingFragment.Event.AudioPreviewButtonClicked) {
        startStopPreview(event.uri)
    }

    @Subscribe
    fun onFeaturedListingSelected(event: FeaturedListingFragment.Event.ListingSelected) {
        // An unknown listing id is ignored. The listing opens under its first category, or under
        // no category when its list is empty.
        ListingStore.listingForIdentifier(event.listingId)?.let {
            val category = it.categories.firstOrNull()
            startActivity(TourListingActivity.getIntent(this, it.id, category?.id))
        }
    }

    @Subscribe
    fun onListenRemotelyButtonClicked(event: MoreActionsFragment.Event.ListenRemotelyButtonClicked) {
        TODO("Remote playback is not supported")
    }

    private fun startStopPreview(uri: Uri?) {
        // Toggles playback: tapping the same preview twice starts it and then stops it, and
        // tapping a different one starts that one.
        if (AudioPreviewPlayer.isPlaying(uri)) {
            AudioPreviewPlayer.stopAudio()
        } else {
            // A null URI returns from the method without starting anything.
            AudioPreviewPlayer.startAudio(uri ?: return)
        }
    }

    private fun playScene(sceneId: String?) {
        // Loading happens before binding, so the service callback plays the newly loaded scene.
        sceneId?.let {
            TourController.loadSceneWithIdentifier(it)
        }

        bindService(EngineService.getIntent(this), serviceConnection, 0)
    }

    override fun onDialogPositiveClick(dialog: DialogFragment?) {
        // Only finishes here; the teardown happens in onDestroy.
        finish()
    }

    override fun onDialogNegativeClick(dialog: DialogFragment?) {
        dialog?.dismiss()
    }

    override fun onRestoreTourDialogContinueClick(dialog: DialogFragment?) {
        // Both restore choices only change TourController state; playback itself starts later
        // through playScene.
        TourController.restoreSceneOnPlay()
    }

    override fun onRestoreTourDialogStartOverClick(dialog: DialogFragment?) {
        TourController.deleteSceneRestorationState()
    }

    override fun onGroupSyncExitPressed() {
        hideSyncFragment()
    }

    // Navigation
    // ----------

    private fun exitTour() {
        // Stops the engine and ends the tour before finishing. onDestroy later repeats endTour and
        // stopService.
        stopService(EngineService.getIntent(this))
        TourController.endTour()
        supportFragmentManager.popBackStack()
        finish()
    }

    private fun showScenePlayer() {
        startActivity(ScenePlayerActivity.getIntent(this, tourId, tintColor))
    }

    private fun showMapFragment() {
        startActivity(HUDMapActivity.getIntent(this, tintColor))
    }

    private fun showSyncFragment() {
        // The fragment is built lazily by the factory and identified by its class name, which
        // hideSyncFragment uses to remove it again.
        slideInFragment(
            { GroupSyncFragment.newInstance(tintColor, true) },
            GroupSyncFragment::class.java.name,
            findViewById<FrameLayout>(R.id.hud_container).id
        )
    }

    private fun hideSyncFragment() {
        hideFragmentWithTag(GroupSyncFragment::class.java.name)
    }

    private fun showResumeDialog() {
        val restoreTourDialogFragment = RestoreTourDialogFragment()
        restoreTourDialogFragment.show(supportFragmentManager, RESTORE_TOUR_DIALOG_FRAGMENT_TAG)
    }

    private fun hideFragmentWithTag(tag: String) {
        // Pops inclusively, using the tag as the back-stack name, so that entry and any above it
        // are removed. Nothing happens when no fragment has the tag.
        supportFragmentManager.findFragmentByTag(tag)?.let {
            supportFragmentManager.popBackStack(
                tag,
                FragmentManager.POP_BACK_STACK_INCLUSIVE
            )
        }
    }

    // Callbacks

    @Subscribe
    fun tourControllerDidChangeSegmentWaitState(event: TourController.DidChangeSegmentWaitStateEvent) {
        // The previous state must be read before it is overwritten so the transition can be
        // logged.
        val segmentWaitState = event.segmentWaitState

        logDownloadWaitEvents(lastSegmentWaitState, segmentWaitState)

        lastSegmentWaitState = segmentWaitState
    }

    // Event Logging

    private fun logDownloadWaitEvents(fromState: SegmentWaitState, toState: SegmentWaitState) {
        // Repeated events with the same state neither restart timers nor log anything.
        if (fromState == toState) {
            return
        }

        // The download and group checks are independent, so one transition can end one wait and
        // start another. For example, Local to Group logs download_wait_ended with its duration,
        // then restarts groupWaitStartTime and logs group_wait_started.
        if (toState == SegmentWaitState.Local) {
            downloadWaitStartTime = Date()
            EventService.logEvent("download_wait_started")
        } else if (fromState == SegmentWaitState.Local) {
            logWaitDuration("download_wait_ended", Date().timeIntervalSince(downloadWaitStartTime))
        }

        if (toState == SegmentWaitState.Group) {
            groupWaitStartTime = Date()
            EventService.logEvent("group_wait_started")
        } else if (fromState == SegmentWaitState.Group) {
            logWaitDuration("group_wait_ended", Date().timeIntervalSince(groupWaitStartTime))
        }
    }

    private fun logWaitDuration(event: String, duration: Long) {
        // Wraps the duration in a JSON payload under the wait_duration key.
        val payload = JSONObject().apply {
            putOpt("wait_duration", duration)
        }

        EventService.logEvent(event, payload)
    }

    @Subscribe
    fun onSceneDidChangePlaybackState(event: Scene.DidChangePlaybackStateEvent) {
        // Events from any scene other than TourController's current one are ignored.
        if (event.scene != TourController.scene) {
            return
        }

        val isStopped = event.playbackState == PlaybackState.Stopped
        // The mini transport is shown for any state other than Stopped.
        miniTransportManager.setMiniTransportVisible(
            container = miniTransportContainer,
            visible = !isStopped,
            animated = true
        )

        // A sync follower on a single-scene tour leaves the tour once playback stops.
        if (isStopped && syncService.isFollower() && !tourRevision.isMultiScene) {
            exitTour()
        }
    }

    @Subscribe
    fun onSceneDidEnd(event: Scene.DidEndEvent) {
        // Sync followers don't start the next scene themselves.
        val nextSceneIdentifier = event.nextSceneIdentifier

        // The end of the tour closes it for every device. Advancing to the next scene happens only
        // when an id is given and this device is not a follower.
        if (event.isEndOfTour) {
            exitTour()
        } else if (nextSceneIdentifier != null && !syncService.isFollower()) {
            playScene(nextSceneIdentifier)
        }
    }

    @Subscribe
    fun onSyncButtonClicked(event: TourSyncViewHolder.SyncButtonClicked) {
        // Logged-out users are sent to AuthenticateActivity first, and the sync view opens on the
        // next resume if login succeeded.
        if (UserClient.isLoggedIn) {
            showSyncFragment()
        } else {
            syncRequested = true
            val message = getString(R.string.please_log_in_to_sync)
            startActivityForResult(
                AuthenticateActivity.getIntent(this, message),
                AUTHENTICATE_ACTIVITY_REQUEST_CODE
            )
        }
    }

    // Utilities

    private fun showSyncAfterLogin() {
        if (!syncRequested) return
        // The flag is cleared before the login check, so a cancelled login does not reopen sync on
        // some later resume.
        syncRequested = false
        if (!UserClient.isLoggedIn) return
        showSyncFragment()
    }

    companion object {
        @Suppress("unused")
        private const val TAG = "TourPlayerActivity"

        private const val TOUR_REVISION_ID_EXTRA = "TOUR_REVISION_ID_EXTRA"
        private const val TOUR_ID_EXTRA = "TOUR_ID_EXTRA"

        private const val LAST_SEGMENT_WAIT_STATE_KEY = "LAST_SEGMENT_WAIT_STATE"
        private const val DOWNLOAD_WAIT_START_TIME_KEY = "DOWNLOAD_WAIT_START_TIME"
        private const val GROUP_WAIT_START_TIME_KEY = "GROUP_WAIT_START_TIME"
        private const val SYNC_REQUESTED_KEY = "SYNC_REQUESTED_KEY"

        /**
         * The request codes are distinct, so onActivityResult and onRequestPermissionsResult can
         * route results by code alone.
         */
        private const val PURCHASE_REQUEST_CODE = 2
        private const val AUTHENTICATE_ACTIVITY_REQUEST_CODE = 1
        private const val LOCATION_PERMISSIONS_REQUEST_CODE = 3

        private const val CONFIRM_EXIT_DIALOG_FRAGMENT_TAG = "CONFIRM_EXIT_DIALOG_FRAGMENT_TAG"
        private const val RESTORE_TOUR_DIALOG_FRAGMENT_TAG = "RESTORE_TOUR_DIALOG_FRAGMENT_TAG"

        private const val SINGLE_SCENE_EXPLORE_FRAGMENT_TAG = "SINGLE_SCENE_EXPLORE_FRAGMENT_TAG"
        private const val MULTI_SCENE_EXPLORE_FRAGMENT_TAG = "MULTI_SCENE_EXPLORE_FRAGMENT_TAG"

        /**
         * Builds the only intent shape onCreate accepts, with both the tour id and the revision
         * id.
         */
        fun getIntent(context: Context, tourId: String, revisionId: String) =
            Intent(context, TourPlayerActivity::class.java).apply {
                putExtra(TOUR_ID_EXTRA, tourId)
                putExtra(TOUR_REVISION_ID_EXTRA, revisionId)
            }

        fun launchTour(context: Context, tourId: String, revisionId: String) {
            context.startActivity(getIntent(context, tourId, revisionId))
        }
    }
}

// The tour's actions of the start information and the More sheet, also done by ScenePlayerActivity
// for the sheet it shows.

internal fun AppCompatActivity.shareTour(tourMetadata: TourMetadata?) {
    // Does nothing when metadata is null; otherwise shares under the tour_player screen name.
    tourMetadata?.let { ShareController.shareDetour(this, it, "tour_player") }
}

internal fun AppCompatActivity.showDirections(tourRevision: TourRevision?) {
    // Opens Google Maps directions from the current sensor location to the tour's start. A tour
    // with no start location does nothing.
    tourRevision?.startLocation?.let {
        startActivity(getGoogleMapsDirectionsIntent(SensorManager.currentLocation, it))
    }
}

internal fun AppCompatActivity.showTipsAndHoursFragment(tourMetadata: TourMetadata?) {
    tourMetadata?.let {
        // Shows the tour's tips content in a modal web view titled with the tips and hours string,
        // tagged by the fragment's class name.
        val fragment = ModalWebViewFragment.newInstance(getString(R.string.tips_and_hours), it.tips)
        fragment.show(supportFragmentManager, ModalWebViewFragment::class.java.name)
    }
}
