/*
 * Shows the explore screen for one tour revision: a collapsing header with a pager of featured
 * items, a start button, and a list of rows built from view models. Every tour value is looked up
 * again on each access, starting from the revision id passed in the arguments, so rebuilding
 * always reads the current store state. onViewCreated wires the views once. onResume, the
 * listings-loaded event and the proximity-change event rebuild the list, the pager items and the
 * start button. User actions are not handled here; each one is posted as a SceneFragmentEvent on
 * AppBus, and the fragment listens to both buses only between onResume and onPause.
 */
package com.belvevan.detour.activities.tourplayer

import android.os.Bundle
import android.support.constraint.ConstraintLayout
import android.support.design.widget.AppBarLayout
import android.support.design.widget.CollapsingToolbarLayout
import android.support.design.widget.CoordinatorLayout
import android.support.design.widget.TabLayout
import android.support.graphics.drawable.VectorDrawableCompat
import android.support.v4.app.Fragment
import android.support.v4.view.ViewPager
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.Toolbar
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.LinearLayout

import com.belvevan.detour.R
import com.belvevan.detour.activities.AdminFragment
import com.belvevan.detour.activities.listings.NearbyListingsFragment
import com.belvevan.detour.activities.pushFragment
import com.belvevan.detour.activities.tourplayer.viewmodel.NearbyListingsContainerViewModel
import com.belvevan.detour.activities.tourplayer.viewmodel.SpacerViewModel
import com.belvevan.detour.activities.tourplayer.viewmodel.TourActionItemViewModel
import com.belvevan.detour.activities.tourplayer.viewmodel.TourBuildAndRevisionViewModel
import com.belvevan.detour.activities.tourplayer.viewmodel.TourCategoryViewModel
import com.belvevan.detour.activities.tourplayer.viewmodel.TourStartInformationViewModel
import com.belvevan.detour.activities.tourplayer.viewmodel.TourSyncViewModel
import com.belvevan.detour.activities.tourplayer.viewmodel.VendorIconViewModel
import com.belvevan.detour.apiclient.models.TourMetadata
import com.belvevan.detour.apiclient.models.TourRevision
import com.belvevan.detour.core.AppBus
import com.belvevan.detour.core.IntercomManager
import com.belvevan.detour.core.SettingsController
import com.belvevan.detour.service.TourController
import com.belvevan.detour.store.ListingStore
import com.belvevan.detour.store.StoreBus
import com.belvevan.detour.store.TourStore
import com.belvevan.detour.ui.CallToActionButton
import com.belvevan.detour.ui.GenericAdapter
import com.belvevan.detour.ui.viewmodel.ViewModel
import com.belvevan.detour.utils.Constants
import com.squareup.otto.Subscribe

class ExploreMultiSceneFragment : Fragment() {
    /**
     * Created with the fragment rather than the view, so it outlives view recreation; it is
     * released in onDestroy.
     */
    private val adapter = GenericAdapter(TourPlayerTypesFactory())
    /**
     * Null until configureFeaturedPager runs in onViewCreated; populateFeaturedListings uses a
     * safe call, so it does nothing before that.
     */
    private var featuredAdapter: FeaturedListingsAdapter? = null

    /**
     * Each lookup runs on every access, so these refer to the current view;
     * view!! throws if one is read before onCreateView has returned a view.
     */
    private val appBar: AppBarLayout get() = view!!.findViewById<AppBarLayout>(R.id.app_bar)
    private val collapsingToolbar: CollapsingToolbarLayout get() = view!!.findViewById<CollapsingToolbarLayout>(R.id.collapsing_toolbar)
    private val featuredContainer: ConstraintLayout get() = view!!.findViewById<ConstraintLayout>(R.id.featured_container)
    private val featuredPager: ViewPager get() = view!!.findViewById<ViewPager>(R.id.featured_pager)
    private val featuredPagerTabs: TabLayout get() = view!!.findViewById<TabLayout>(R.id.featured_tabs)
    private val startTourButton: CallToActionButton get() = view!!.findViewById<CallToActionButton>(R.id.start_tour_button)
    private val recyclerView: RecyclerView get() = view!!.findViewById<RecyclerView>(R.id.recycler_view)
    private val moreActionsButton: ImageButton get() = view!!.findViewById<ImageButton>(R.id.more_actions_button)
    private val showMapButton: LinearLayout get() = view!!.findViewById<LinearLayout>(R.id.show_map_button)

    /**
     * lazy caches its first result, including null: if tourId is null on first access, this stays
     * null for the fragment's lifetime. It is first read only when proximity is ON_SITE.
     */
    private val nearbyFragment: NearbyListingsFragment? by lazy { tourId?.let { NearbyListingsFragment.newInstance(it) } }


    /**
     * The chain revisionId, revision, tour, tourId is re-evaluated on every read, and a null at
     * any step makes every later step null.
     */
    private val revisionId: String?
        get() = arguments?.getString(TOUR_REVISION_ID_KEY)

    private val revision: TourRevision?
        get() = revisionId?.let { TourStore.tourRevisionForIdentifier(it) }

    private val tour: TourMetadata?
        get() = revision?.metadata

    private val tourId: String?
        get() = tour?.id

    /**
     * Falls back to the default colour when there is no revision or metadata.
     */
    private val tourColor: Int
        get() = tour?.tintColor ?: Constants.DETOUR_DEFAULT_COLOR


    /**
     * attachToRoot is false because the fragment manager adds the returned view to the container
     * itself.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? = inflater.inflate(R.layout.fragment_explore_multi_scene, container, false)


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val activity = activity as AppCompatActivity
        // The layout's toolbar becomes the activity's action bar, so the up indicator set below
        // appears on it.
        activity.setSupportActionBar(this.view!!.findViewById<Toolbar>(R.id.toolbar))
        val upArrow = VectorDrawableCompat.create(resources, R.drawable.ic_close_black_24dp, activity.theme)
        // Tints the close icon opaque white as an ARGB value; the Long literal is needed because
        // 0xFFFFFFFF overflows Int, and toInt keeps the same bits.
        upArrow?.setTint(0xFFFFFFFF.toInt())
        activity.supportActionBar?.setHomeAsUpIndicator(upArrow)

        activity.supportActionBar?.setDisplayHomeAsUpEnabled(true)
        activity.supportActionBar?.setDisplayShowTitleEnabled(false)

        recyclerView.adapter = adapter
        recyclerView.layoutManager = LinearLayoutManager(context)

        moreActionsButton.setOnClickListener { postNotification(SceneFragmentEvent.MoreActionsButtonSelected) }
        showMapButton.setOnClickListener { postNotification(SceneFragmentEvent.ShowMapButtonSelected) }

        // When the header collapses, the status bar and toolbar are filled with the tour colour.
        collapsingToolbar.setStatusBarScrimColor(tourColor)
        collapsingToolbar.setContentScrimColor(tourColor)

        // The pager adapter must exist before onResume calls populateFeaturedListings, or the
        // featured items would be dropped by the safe call.
        configureStartTourButton()
        configureFeaturedPager()
        populateViewModels()
    }

    /**
     * Events posted while paused are missed because the bus registration is dropped, so everything
     * is rebuilt here before registering again.
     */
    override fun onResume() {
        super.onResume()
        populateViewModels()
        populateFeaturedListings()
        updateStartButton()
        // When the store posts DidStoreListings, onListingsLoaded rebuilds the list and the pager.
        tourId?.let { ListingStore.loadListingsForTour(it) }
        AppBus.get().register(this)
        StoreBus.get().register(this)
    }

    /**
     * Unregistering here matches the registration in onResume, so the handlers, which touch views,
     * run only while the fragment is resumed.
     */
    override fun onPause() {
        super.onPause()
        AppBus.get().unregister(this)
        StoreBus.get().unregister(this)
    }

    override fun onDestroy() {
        super.onDestroy()
        adapter.onDestroy()
    }

    private fun configureStartTourButton() {
        startTourButton.setBackgroundColor(tourColor)
        startTourButton.setOnClickListener { postNotification(SceneFragmentEvent.PlaySceneButtonClicked()) }
    }

    private fun configureFeaturedPager() {
        // requireFragmentManager throws if the fragment is not attached.
        featuredAdapter = FeaturedListingsAdapter(requireFragmentManager(), featuredContainer)
        featuredPager.adapter = featuredAdapter
        // Passing true makes the tabs refresh when the adapter's data changes, so assigning new
        // featuredItems updates the dots.
        featuredPagerTabs.setupWithViewPager(featuredPager, true)
    }

    /**
     * Builds no list at all when the revision is missing. The order of additions is the display
     * order: start info, sync, nearby listings (on site only), categories, spacer, tour actions,
     * help, debug, vendor icon, then build and revision.
     */
    private fun populateViewModels() {
        revision?.let {
            val viewModels = mutableListOf<ViewModel<TourPlayerTypesFactory>>(
                    TourStartInformationViewModel(it)
            )

            val fragmentManager = requireFragmentManager()
            val context = requireActivity()
            viewModels.add(TourSyncViewModel(tourColor))

            if (TourController.proximity == TourController.TourProximity.ON_SITE) {
                // The second read of the lazy property returns the same cached instance, so the !!
                // holds.
                if (nearbyFragment != null) viewModels.add(NearbyListingsContainerViewModel(nearbyFragment!!, fragmentManager))
            }

            viewModels.addAll(tourCategoriesViewModels())
            viewModels.add(SpacerViewModel())
            viewModels.addAll(tourActionItemsViewModels())
            viewModels.add(TourActionItemViewModel(
                    drawable = R.drawable.control_question,
                    title = getString(R.string.tour_action_help_and_feedback),
                    onClick = { IntercomManager.presentMessenger() }
            ))

            if (SettingsController.isDebugAvailable()) {
                viewModels.add(TourActionItemViewModel(
                        title = getString(R.string.tour_action_debug_options),
                        drawable = R.drawable.admin,
                        onClick = {
                            context.pushFragment(::AdminFragment, AdminFragment::class.java.simpleName, (view?.parent as ViewGroup).id)
                        }
                ))
            }

            tour?.vendorIcon?.let {
                viewModels.add(VendorIconViewModel(
                        uri = it
                ))
            }

            viewModels.add(TourBuildAndRevisionViewModel(
                    it.revisionNumber,
                    SettingsController.isTestingInfoEnabled()
            ))

            adapter.setViewModels(viewModels)
        }
    }

    /**
     * Categories are ordered by their sortOrder field. The method returns an empty list when the
     * tour or its categories are null.
     */
    private fun tourCategoriesViewModels(): List<TourCategoryViewModel> = tour?.categories?.sort("sortOrder")?.map { category ->
        TourCategoryViewModel(
                name = category.name,
                description = category.description,
                iconUri = category.iconUrl,
                sortOrder = category.sortOrder,
                onClickListener = View.OnClickListener { this.postNotification(SceneFragmentEvent.CategoryClicked(category.id)) }
        )
    } ?: listOf()

    /**
     * Here `it` is the action item, so each click posts that item's own url.
     */
    private fun tourActionItemsViewModels(): List<TourActionItemViewModel> = tour?.actionItems?.sort("sortOrder")?.map {
        TourActionItemViewModel(
                title = it.title,
                iconUrl = it.iconUrl,
                sortOrder = it.sortOrder,
                onClick = { this.postNotification(SceneFragmentEvent.TourActionClicked(it.url)) }
        )
    } ?: listOf()

    /**
     * Chooses the pager pages by proximity. ON_SITE gives one page per featured listing. OFF_SITE
     * and NEARBY give a single tour header page. Any other value leaves the list empty.
     */
    private fun populateFeaturedListings() {
        val proximity = TourController.proximity
        val featuredListingItems = ArrayList<FeaturedListingItem>()

        when (proximity) {
            TourController.TourProximity.ON_SITE -> {
                tour?.featuredListings()?.let {
                    for (featuredListing in it) {
                        featuredListingItems.add(FeaturedListingItem(
                                tourId = featuredListing.tourId,
                                listingId = featuredListing.id,
                                type = FeaturedListingItem.Type.Listing
                        ))
                    }
                }
            }
            TourController.TourProximity.OFF_SITE, TourController.TourProximity.NEARBY -> {
                featuredListingItems.add(FeaturedListingItem(
                        type = FeaturedListingItem.Type.TourHeader,
                        tourId = tourId
                ))
            }
            else -> {
                // Nothing to show
            }
        }

        // Dots are useful only with more than one page. For example, three featured listings make
        // the dots visible, while a lone tour header leaves them hidden. INVISIBLE keeps their
        // space in the layout, where GONE would not.
        if (featuredListingItems.size > 1) {
            featuredPagerTabs.visibility = View.VISIBLE
        } else {
            featuredPagerTabs.visibility = View.INVISIBLE
        }

        // The adapter receives a read-only copy, so later changes to the local list cannot reach
        // it.
        featuredAdapter?.featuredItems = featuredListingItems.toList()
    }

    /**
     * ON_SITE hides the button and clears its anchor; any other proximity shows it anchored to the
     * app bar. The layout params are assigned back so the changed anchor is applied.
     */
    private fun updateStartButton() {
        val proximity = TourController.proximity

        when (proximity) {
            TourController.TourProximity.ON_SITE -> {
                startTourButton.visibility = View.GONE
                val params = startTourButton.layoutParams as CoordinatorLayout.LayoutParams
                params.anchorId = View.NO_ID
                startTourButton.layoutParams = params
            }
            else -> {
                startTourButton.visibility = View.VISIBLE
                val params = startTourButton.layoutParams as CoordinatorLayout.LayoutParams
                params.anchorId = appBar.id
                startTourButton.layoutParams = params
            }
        }
    }


    // Messaging
    fun postNotification(action: SceneFragmentEvent) {
        // Events go to AppBus subscribers; the fragment does not handle them itself.
        AppBus.get().post(action)
    }

    @Subscribe
    fun onListingsLoaded(event: ListingStore.Event.DidStoreListings) {
        // The start button does not depend on listings, so it is left unchanged.
        populateViewModels()
        populateFeaturedListings()
    }

    @Subscribe
    fun onProximityChanged(event: TourController.DidChangeProximityEvent) {
        // Proximity affects all three: the nearby row, the pager pages and the start button.
        populateViewModels()
        populateFeaturedListings()
        updateStartButton()
    }

    companion object {
        private val TOUR_REVISION_ID_KEY = "TOUR_REVISION_ID_KEY"

        /**
         * Only the revision id is stored; all tour data is looked up from it on each access.
         */
        fun newInstance(tourRevisionId: String): ExploreMultiSceneFragment {
            val fragment = ExploreMultiSceneFragment()

            val args = Bundle()
            args.putString(TOUR_REVISION_ID_KEY, tourRevisionId)
            fragment.arguments = args

            return fragment
        }
    }
}
