/*
 * Runs the playback screen for one tour scene: it stacks the HUD, instructions, transport and
 * segment-time fragments, sets up a toolbar with up navigation, and wires the more-actions and map
 * buttons. The tour id and colour travel in the intent built by getIntent and are read back from
 * it on demand. While resumed, it listens on the engine and app buses. Engine scene events close
 * the screen, and the More sheet's button events become share, directions or tips-and-hours
 * actions for this tour.
 */
package com.belvevan.detour.activities.tourplayer

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.support.annotation.ColorInt
import android.support.design.widget.AppBarLayout
import android.support.graphics.drawable.VectorDrawableCompat
import android.support.v4.app.NavUtils
import android.support.v4.app.TaskStackBuilder
import android.support.v4.view.ViewCompat
import android.support.v7.app.AppCompatActivity
import android.view.MenuItem
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.LinearLayout

import com.belvevan.detour.R
import com.belvevan.detour.activities.hud.HUDFragment
import com.belvevan.detour.activities.hud.SegmentTimeIndicatorFragment
import com.belvevan.detour.activities.hud.TourInstructionsFragment
import com.belvevan.detour.core.AppBus
import com.belvevan.detour.service.TourController
import com.belvevan.detour.store.TourStore
import com.belvevan.detour.sync.SyncService
import com.belvevan.detour.utils.Constants
import com.belvevan.engine.EngineBus
import com.belvevan.engine.PlaybackState
import com.belvevan.engine.Scene
import com.squareup.otto.Subscribe

class ScenePlayerActivity : AppCompatActivity() {

    /**
     * Each view lookup runs on first access and is cached after that. None of these may be touched
     * before setContentView in onCreate, because the layout views do not exist until then.
     */
    private val moreActionsButton: ImageButton by lazy {
        findViewById<ImageButton>(R.id.more_actions_button)
    }

    private val showMapButton: LinearLayout by lazy {
        findViewById<LinearLayout>(R.id.show_map_button)
    }

    private val appBar: AppBarLayout by lazy {
        findViewById<AppBarLayout>(R.id.app_bar)
    }

    private val hudFragmentContainer: FrameLayout by lazy {
        findViewById<FrameLayout>(R.id.hud_fragment_container)
    }

    private val tourInstructionsContainer: FrameLayout by lazy {
        findViewById<FrameLayout>(R.id.tour_instructions_fragment_container)
    }

    private val transportFragmentContainer: FrameLayout by lazy {
        findViewById<FrameLayout>(R.id.transport_fragment_container)
    }

    private val segmentTimeIndicatorContainer: FrameLayout by lazy {
        findViewById<FrameLayout>(R.id.segment_time_indicator_container)
    }

    /**
     * Fetched once, when the activity is constructed. The stop handler below reads its follower
     * flag.
     */
    private val syncService = SyncService.get()

    /**
     * Read from the intent on every access. It falls back to the default colour when the extra is
     * absent.
     */
    private val tourColor: Int
        get() = intent.getIntExtra(ScenePlayerActivity.TOUR_COLOR_EXTRA, Constants.DETOUR_DEFAULT_COLOR)

    /**
     * Declared non-null, so the intent is expected to carry the id, as getIntent always sets it.
     */
    private val tourId: String
        get() = intent.getStringExtra(ScenePlayerActivity.TOUR_ID_EXTRA)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_scene_player)

        // commitNow attaches all four fragments synchronously, so they exist before the toolbar
        // and click listeners are set up below. After recreation the fragment manager has
        // restored them.
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction()
                    .add(hudFragmentContainer.id, HUDFragment.newInstance())
                    .add(tourInstructionsContainer.id, TourInstructionsFragment.newInstance(false))
                    .add(transportFragmentContainer.id, TransportFragment.newInstance(tourColor))
                    .add(segmentTimeIndicatorContainer.id, SegmentTimeIndicatorFragment.newInstance(tourColor))
                    .commitNow()
        }

        setSupportActionBar(findViewById(R.id.toolbar))

        val closeIcon = VectorDrawableCompat.create(resources, R.drawable.ic_explore_26dp, theme)
        supportActionBar?.setHomeAsUpIndicator(closeIcon)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setDisplayShowTitleEnabled(false)

        ViewCompat.setElevation(appBar, resources.getDimension(R.dimen.activity_appbar_elevation))

        // The sheet does not call back into this activity directly. Its button clicks come back as
        // bus events, handled by the subscribers further down.
        moreActionsButton.setOnClickListener {
            val fragment = MoreActionsFragment.newInstance(tourId, true)
            fragment.show(supportFragmentManager, MoreActionsFragment.TAG)
        }

        // The map screen gets only the colour, not the tour id.
        showMapButton.setOnClickListener {
            startActivity(HUDMapActivity.getIntent(this, tourColor))
        }
    }

    override fun onResume() {
        super.onResume()
        // Bus events arrive only while the activity is in the foreground. Keep this paired with
        // the unregister in onPause so each register has exactly one unregister. The More sheet's
        // events are this activity's while it is in front (TourPlayerActivity, under it, is paused).
        EngineBus.get().register(this)
        AppBus.get().register(this)
    }

    override fun onPause() {
        super.onPause()
        EngineBus.get().unregister(this)
        AppBus.get().unregister(this)
    }

    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        when (item?.itemId) {
            android.R.id.home -> {
                // This resolves the parent declared for this activity, and is null when none is
                // declared.
                val upIntent = NavUtils.getParentActivityIntent(this, ScenePlayerActivity::class.java)

                when {
                    // When the parent is not in the current task, for example after launching from
                    // outside the app, a fresh back stack is built instead of navigating up within
                    // the task.
                    upIntent != null && NavUtils.shouldUpRecreateTask(this, upIntent) -> {
                        TaskStackBuilder.create(this)
                                .addNextIntentWithParentStack(upIntent)
                                .startActivities()
                    }

                    upIntent != null -> {
                        NavUtils.navigateUpTo(this, upIntent)
                    }

                    else -> {
                        super.onOptionsItemSelected(item)
                    }
                }

                // The home item is reported as handled on every branch, including the fallback to
                // super.
                return true
            }
        }

        // Every item other than home is left to the default handling.
        return super.onOptionsItemSelected(item)
    }

    // A stopped scene closes the player, except on devices following another one.
    @Subscribe
    fun onSceneDidChangePlaybackState(event: Scene.DidChangePlaybackStateEvent) {
        if (event.playbackState == PlaybackState.Stopped && !syncService.isFollower) {
            finish()
        }
    }

    @Subscribe
    fun onSceneDidEnd(event: Scene.DidEndEvent) {
        // End events for any scene other than the one the controller currently holds are ignored,
        // so a stale scene cannot close the player.
        if (event.scene == TourController.scene) {
            finish()
        }
    }

    @Subscribe
    fun onShareButtonClicked(event: MoreActionsFragment.Event.ShareButtonClicked) {
        shareTour(TourStore.tourForIdentifier(tourId))
    }

    @Subscribe
    fun onDirectionsButtonClicked(event: MoreActionsFragment.Event.DirectionsButtonClicked) {
        // Unlike share and tips, directions use the controller's current tour revision rather than
        // looking the tour up by this activity's id.
        showDirections(TourController.tourRevision)
    }

    @Subscribe
    fun onTipsAndHoursButtonClicked(event: MoreActionsFragment.Event.TipsAndHoursButtonClicked) {
        showTipsAndHoursFragment(TourStore.tourForIdentifier(tourId))
    }

    companion object {

        /**
         * These keys are private, so getIntent is the only way outside code can build an intent
         * this activity can read.
         */
        private val TOUR_ID_EXTRA = "TOUR_ID_EXTRA"
        private val TOUR_COLOR_EXTRA = "TOUR_COLOR_EXTRA"

        fun getIntent(context: Context,
                      tourId: String,
                      @ColorInt tourColor: Int): Intent {
            val intent = Intent(context, ScenePlayerActivity::class.java)
            intent.putExtra(TOUR_ID_EXTRA, tourId)
            intent.putExtra(TOUR_COLOR_EXTRA, tourColor)

            return intent
        }
    }
}
