/*
 * Shows one listing from ListingStore as a list with a header and, for playlists, a spacer and one
 * row per child listing, under a toolbar and mini transport tinted with the tour color. Tapping a
 * playlist row posts a play event on AppBus, which this same activity receives while resumed. It
 * then starts and binds the engine service and loads the scene. Once connected, it sets the media
 * session's tap target, starts playback, unbinds and opens the scene player. Engine playback-state
 * events show or hide the mini transport, and the bus only reaches this activity between onResume
 * and onPause.
 */
package com.belvevan.detour.activities.listings

import android.app.PendingIntent
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.graphics.Color
import android.os.Bundle
import android.os.IBinder
import android.support.graphics.drawable.VectorDrawableCompat
import android.support.v4.app.NavUtils
import android.support.v4.app.TaskStackBuilder
import android.support.v4.content.ContextCompat
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.Toolbar
import android.view.MenuItem
import android.widget.FrameLayout
import android.widget.Toast

import com.belvevan.detour.R
import com.belvevan.detour.activities.listings.viewmodel.ListingHeaderViewModel
import com.belvevan.detour.activities.listings.viewmodel.ListingPlaylistItemViewModel
import com.belvevan.detour.activities.listings.viewmodel.SpacerViewModel
import com.belvevan.detour.activities.tourplayer.MiniTransportManager
import com.belvevan.detour.activities.tourplayer.SceneFragmentEvent
import com.belvevan.detour.activities.tourplayer.ScenePlayerActivity
import com.belvevan.detour.activities.tourplayer.TourCategoryActivity
import com.belvevan.detour.apiclient.models.Category
import com.belvevan.detour.apiclient.models.Listing
import com.belvevan.detour.core.AppBus
import com.belvevan.detour.service.EngineService
import com.belvevan.detour.service.TourController
import com.belvevan.detour.store.ListingStore
import com.belvevan.detour.ui.GenericAdapter
import com.belvevan.detour.ui.viewmodel.ViewModel
import com.belvevan.detour.utils.Constants
import com.belvevan.engine.EngineBus
import com.belvevan.engine.PlaybackState
import com.belvevan.engine.Scene
import com.squareup.otto.Subscribe

/**
* Activity that shows a tour listing
*/
class TourListingActivity: AppCompatActivity() {
    companion object {
        private val LISTING_ID_EXTRA = "LISTING_ID_EXTRA"
        private val CATEGORY_ID_EXTRA = "CATEGORY_ID_EXTRA"

        /**
         * The listingId property reads its extra back as a non-null String, so an intent built any
         * other way fails when that property is first read; a null categoryId is stored as is and
         * means no category.
         */
        fun getIntent(context: Context, listingId: String, categoryId: String?): Intent {
            val intent = Intent(context, TourListingActivity::class.java)
            intent.putExtra(LISTING_ID_EXTRA, listingId)
            intent.putExtra(CATEGORY_ID_EXTRA, categoryId)
            return intent
        }
    }

    /**
     * These properties are recomputed from the intent and ListingStore on each read, so store
     * changes appear on the next populateViewModels call.
     */
    private val listingId: String
        get() = intent.getStringExtra(LISTING_ID_EXTRA)
    private val categoryId: String?
        get() = intent.getStringExtra(CATEGORY_ID_EXTRA)
    /**
     * This is null when no category ID was passed or the store doesn't know it. Without it,
     * showScenePlayer does nothing and the service callback skips the media session setup.
     */
    private val tourId: String?
        get() = category?.tourId
    private val listing: Listing?
        get() = ListingStore.listingForIdentifier(listingId)
    private val category: Category?
        get() {
            val cid = categoryId
            return if(cid != null) {
                ListingStore.categoryForIdentifier(cid)
            } else {
                null
            }
        }
    /**
     * Falls back to the app default tint when the listing or its tour is missing; the same value
     * tints the toolbar, the mini transport, up navigation and the scene player intents.
     */
    private val tourColor: Int
        get() = listing?.tour?.tintColor ?: Constants.DETOUR_DEFAULT_COLOR

    /**
     * Owned by this activity, which hands it cleanup in onDestroy.
     */
    private val adapter = GenericAdapter<ListingTypesFactory>(ListingTypesFactory())

    private val recyclerView: RecyclerView by lazy {
        findViewById<RecyclerView>(R.id.recycler_view)
    }
    private val miniTransportContainer: FrameLayout by lazy {
        findViewById<FrameLayout>(R.id.mini_transport_container)
    }

    private val transportManager = MiniTransportManager()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_tour_listing)

        // setup the toolbar
        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        // Toolbar tint and title are read once here, while the list below is rebuilt on every
        // onStart.
        toolbar.setBackgroundColor(tourColor)
        toolbar.setTitleTextColor(Color.WHITE)
        toolbar.title = listing?.name
        setSupportActionBar(toolbar)
        val upArrow = VectorDrawableCompat.create(resources, R.drawable.ic_back_arrow, theme)
        upArrow?.setTint(Color.WHITE)
        supportActionBar?.setHomeAsUpIndicator(upArrow)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setDisplayShowTitleEnabled(true)

        recyclerView.adapter = adapter
        recyclerView.layoutManager = LinearLayoutManager(this)

        // setup the mini transport
        transportManager.setupMiniTransport(miniTransportContainer, supportFragmentManager, tourColor) {
            // Tapping the mini transport opens the full scene player for the current tour.
            showScenePlayer()
        }
    }

    override fun onStart() {
        super.onStart()
        // Rebuilding here rather than in onCreate refreshes the list each time the activity comes
        // back from being stopped.
        populateViewModels()
    }

    override fun onResume() {
        super.onResume()
        // Visibility is re-synced without animation, because engine events posted while paused
        // never reached this activity.
        transportManager.setMiniTransportVisible(miniTransportContainer, TourController.isPlayingScene(), false)
        // The @Subscribe handlers below only receive events between this registration and the
        // unregister calls in onPause.
        AppBus.get().register(this)
        EngineBus.get().register(this)
    }

    override fun onPause() {
        super.onPause()
        AppBus.get().unregister(this)
        EngineBus.get().unregister(this)
    }

    override fun onDestroy() {
        super.onDestroy()
        adapter.onDestroy()
    }

    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        when(item?.itemId) {
            android.R.id.home -> {
                // pop to the correct back stack destination
                val cid = categoryId
                // With a category, go up to that category using the tour tint. Otherwise use the
                // parent declared for the category screen, the tour player.
                val upIntent = if(cid != null) {
                    TourCategoryActivity.getIntent(this, cid, tourColor)
                } else {
                    NavUtils.getParentActivityIntent(this, TourCategoryActivity::class.java)
                }
                // When this activity runs in another app's task, a new task is built with the
                // parent stack; otherwise the existing stack is unwound to upIntent.
                if(upIntent != null && NavUtils.shouldUpRecreateTask(this, upIntent)) {
                    TaskStackBuilder.create(this).addNextIntentWithParentStack(upIntent).startActivities()
                } else if(upIntent != null) {
                    NavUtils.navigateUpTo(this, upIntent)
                } else {
                    // The superclass result is discarded here; the method still reports the item
                    // as handled below.
                    super.onOptionsItemSelected(item)
                }
            }
            else -> {
                return super.onOptionsItemSelected(item)
            }
        }
        return true
    }

    private fun populateViewModels() {
        val viewModels = ArrayList<ViewModel<ListingTypesFactory>>()
        listing?.let {
            // header viewmodel
            val descriptionLong = when(it.descriptionLong.isNullOrEmpty()) {
                true -> it.descriptionShort
                false -> it.descriptionLong
            }
            val viewModel = ListingHeaderViewModel(
                    it.id,
                    it.heroImageUri,
                    it.listingType,
                    category?.name,
                    tourColor,
                    it.position,
                    it.sceneId,
                    it.name,
                    descriptionLong,
                    it.duration,
                    it.descriptionLocation,
                    it.videoUri,
                    it.webUri,
                    it.floor
            )
            viewModels.add(viewModel)
        }

        // list item view models
        if(listing?.listingType == Listing.ListingType.Playlist) {
            // Spacer
            viewModels.add(SpacerViewModel())

            // Each child listing becomes one row, and its click posts that child's scene id to
            // onPlaySceneButtonClicked below; children without a sceneId post nothing.
            listing?.childListings?.forEach {
                val viewModel = ListingPlaylistItemViewModel(
                        it.name,
                        it.descriptionLocation,
                        it.heroImageUri,
                        {
                            // post the playlist item click events
                            it.sceneId?.let {
                                AppBus.get().post(SceneFragmentEvent.PlaySceneButtonClicked(it))
                            }
                        }
                )
                viewModels.add(viewModel)
            }
        }

        // A fresh list replaces the adapter's contents each time; with no listing found, the list
        // is empty.
        adapter.setViewModels(viewModels)
    }

    private fun showScenePlayer() {
        tourId?.let {
            val intent = ScenePlayerActivity.getIntent(this, it, tourColor)
            startActivity(intent)
        }
    }

    @Subscribe
    fun onPlaySceneButtonClicked(event: SceneFragmentEvent.PlaySceneButtonClicked) {
        // A null sceneId does nothing. Otherwise the service is started before binding, because
        // bindService with flags 0 does not create it and onServiceConnected would never fire. The
        // scene loads right away, while play waits for the connection.
        event.sceneId?.let {
            val mediaService = EngineService.getIntent(this)
            ContextCompat.startForegroundService(this, mediaService)
            bindService(mediaService, serviceConnection, 0)

            TourController.loadSceneWithIdentifier(it)
        }
    }

    @Subscribe
    fun onGuideMeButtonClicked(event: SceneFragmentEvent.GuideMeButtonClicked) {
        // Only shows a toast naming the floor from the event's position; nothing else happens.
        Toast.makeText(this, "Please go to the ${event.position.floor} floor", Toast.LENGTH_LONG).show()
    }

    @Subscribe
    fun onSceneDidChangePlaybackState(event: Scene.DidChangePlaybackStateEvent) {
        // ensure we only care about isPlaying for CURRENT scenes
        if(event.scene != TourController.scene) {
            // Events from any scene other than TourController's current one are ignored, so a
            // previous scene stopping cannot hide the transport.
            return
        }
        // Any state but Stopped counts as playing here.
        val isPlaying = event.playbackState != PlaybackState.Stopped
        transportManager.setMiniTransportVisible(miniTransportContainer, isPlaying, true)
    }

    /**
     * This connection is used once per bind, because onServiceConnected unbinds right away after
     * reaching the service.
     */
    private val serviceConnection = object : ServiceConnection {
        override fun onServiceConnected(componentName: ComponentName?, iBinder: IBinder?) {
            // The reference may yield null, which skips the media session setup while play and the
            // scene player still run.
            val service = (iBinder as EngineService.EngineBinder).serviceReference.get()

            tourId?.let { id ->
                service?.let {
                    val contentIntent = ScenePlayerActivity.getIntent(it, id, tourColor)
                    // SINGLE_TOP reuses a scene player already on top; NEW_TASK lets the
                    // PendingIntent start it from the service context.
                    contentIntent.flags = Intent.FLAG_ACTIVITY_SINGLE_TOP or Intent.FLAG_ACTIVITY_NEW_TASK
                    // Request code 0 with FLAG_UPDATE_CURRENT keeps a single PendingIntent and
                    // replaces its extras with the latest tour id and color.
                    val pi = PendingIntent.getActivity(it, 0, contentIntent, PendingIntent.FLAG_UPDATE_CURRENT)
                    it.configureMediaSession(pi)
                }
            }

            TourController.play()
            // The service keeps running after this unbind because it was started, not only bound.
            unbindService(this)

            showScenePlayer()
        }

        override fun onServiceDisconnected(componentName: ComponentName?) {
        }
    }
}
