/*
 * Shows the listings of one category as a vertical list, reading the category id and a tint color
 * from the launching intent and looking the category up in ListingStore each time it is needed.
 * onCreate builds the toolbar, list and mini transport bar. onStart refills the adapter from the
 * store. Between onResume and onPause the activity is registered on EngineBus, so playback state
 * events can show or hide the mini transport. Tapping a listing opens TourListingActivity, and
 * tapping the mini transport opens ScenePlayerActivity for the category's tour with the same
 * color.
 */
package com.belvevan.detour.activities.tourplayer

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.support.annotation.ColorInt
import android.support.graphics.drawable.VectorDrawableCompat
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.Toolbar
import android.view.View
import android.widget.FrameLayout
import com.belvevan.detour.R
import com.belvevan.detour.activities.listings.TourListingActivity
import com.belvevan.detour.activities.tourplayer.viewmodel.TourListingViewModel
import com.belvevan.detour.apiclient.models.Category
import com.belvevan.detour.service.TourController
import com.belvevan.detour.store.ListingStore
import com.belvevan.detour.ui.GenericAdapter
import com.belvevan.detour.utils.Constants
import com.belvevan.engine.EngineBus
import com.belvevan.engine.PlaybackState
import com.belvevan.engine.Scene
import com.squareup.otto.Subscribe
import java.util.ArrayList

class TourCategoryActivity : AppCompatActivity() {

    /**
     * The view is looked up lazily, so findViewById runs on first use in onCreate, after
     * setContentView, rather than at construction when no layout exists.
     */
    private val listingsList: RecyclerView by lazy { findViewById<RecyclerView>(R.id.listings_list) }

    private val adapter = GenericAdapter(TourPlayerTypesFactory())

    /**
     * Reads the id stored by getIntent; it is also passed on to TourListingActivity so the listing
     * screen knows its category.
     */
    fun getCategoryId(): String = intent.getStringExtra(CATEGORY_ID_EXTRA)
    /**
     * Looked up again on every call, so it returns null when the store has no category for the id;
     * callers then get a null title, an empty list or no player launch.
     */
    private fun getCategory(): Category? {
        return ListingStore.categoryForIdentifier(getCategoryId())
    }

    /**
     * Falls back to Constants.DETOUR_DEFAULT_COLOR when the intent carries no color extra.
     */
    @ColorInt private fun getTourColor(): Int = intent.getIntExtra(TOUR_COLOR_EXTRA, Constants.DETOUR_DEFAULT_COLOR)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_tour_category)
        // The title is set on the Toolbar and again on the action bar after setSupportActionBar;
        // the tour color tints both the title text and the up arrow.
        findViewById<Toolbar>(R.id.toolbar).title = getCategory()?.name
        findViewById<Toolbar>(R.id.toolbar).setTitleTextColor(getTourColor())
        setSupportActionBar(findViewById(R.id.toolbar))
        supportActionBar?.title = getCategory()?.name
        val drawable = VectorDrawableCompat.create(resources, R.drawable.ic_back_arrow, theme)
        drawable?.setTint(getTourColor())
        supportActionBar?.setHomeAsUpIndicator(drawable)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setDisplayShowTitleEnabled(true)
        listingsList.adapter = adapter
        listingsList.layoutManager = LinearLayoutManager(this)
        // The lambda passed here calls showScenePlayer when the mini transport is used.
        miniTransportManager.setupMiniTransport(miniTransportContainer, supportFragmentManager, getTourColor()) {
            showScenePlayer()
        }
    }

    override fun onStart() {
        super.onStart()
        // Runs on every start, so returning from another screen rebuilds the list from the store's
        // current contents.
        populateViewModels()
    }

    override fun onResume() {
        super.onResume()
        // Playback events are missed while unregistered, so visibility is synced from
        // TourController on resume; this call passes false as the last argument, while the event
        // handler passes true.
        miniTransportManager.setMiniTransportVisible(miniTransportContainer, TourController.isPlayingScene(), false)
        EngineBus.get().register(this)
    }

    override fun onPause() {
        super.onPause()
        // Pairs with the register in onResume, so events stop arriving once the activity is
        // paused.
        EngineBus.get().unregister(this)
    }

    override fun onDestroy() {
        super.onDestroy()
        adapter.onDestroy()
    }

    /**
     * A missing category or a null listings list leaves the list empty, and setViewModels still
     * runs to clear old rows.
     */
    private fun populateViewModels() {
        val viewModels = ArrayList<TourListingViewModel>()
        this.getCategory()?.let { category ->
            category.listings?.let {
                it.forEach { listing ->
                    viewModels.add(TourListingViewModel(
                            listing.heroImageUri,
                            listing.name,
                            listing.location,
                            listing.descriptionShort,
                            listing.descriptionLocation,
                            View.OnClickListener {
                                // Each click listener captures its own listing, so the tapped row
                                // opens that listing's id.
                                val intent = TourListingActivity.getIntent(this, listing.id, getCategoryId())
                                startActivity(intent)
                            }))
                }
            }
        }
        adapter.setViewModels(viewModels)
    }

    /**
     * Lazy for the same reason as listingsList.
     */
    private val miniTransportContainer: FrameLayout by lazy { findViewById<FrameLayout>(R.id.mini_transport_container) }
    private val miniTransportManager = MiniTransportManager()

    private fun showScenePlayer() {
        // Nothing opens when the category or its tourId is null.
        this.getCategory()?.tourId?.let {
            val intent = ScenePlayerActivity.getIntent(this, it, getTourColor())
            startActivity(intent)
        }
    }

    @Subscribe
    fun onSceneDidChangePlaybackState(event: Scene.DidChangePlaybackStateEvent) {
        // Events for any scene other than TourController.scene are ignored.
        if (event.scene != TourController.scene) { return }
        // Only Stopped hides the bar; any other state shows it.
        val shouldHideNowPlayingBar = event.playbackState == PlaybackState.Stopped
        miniTransportManager.setMiniTransportVisible(miniTransportContainer, !shouldHideNowPlayingBar, true)
    }

    companion object {
        private const val CATEGORY_ID_EXTRA = "CATEGORY_ID_EXTRA"
        private const val TOUR_COLOR_EXTRA = "TOUR_COLOR_EXTRA"
        /**
         * Builds the intent with the extras this activity reads back in getCategoryId and
         * getTourColor.
         */
        fun getIntent(context: Context, categoryId: String, @ColorInt tourColor: Int): Intent {
            val intent = Intent(context, TourCategoryActivity::class.java)
            intent.putExtra(CATEGORY_ID_EXTRA, categoryId)
            intent.putExtra(TOUR_COLOR_EXTRA, tourColor)
            return intent
        }
    }
}
