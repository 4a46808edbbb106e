/*
 * Shows a horizontal list of listings near the user's current position for one tour. The tour id
 * travels in the fragment arguments. Tour metadata is read from TourStore on each access, and
 * every refresh copies its nearby listings into allListings. updateListings runs when the view is
 * created, on resume, and on each position event from the app bus, which is subscribed only
 * between onResume and onPause. Each refresh filters by floor and nearby region, sorts by coarse
 * distance buckets and replaces the adapter's contents, falling back to a single empty row.
 */
package com.belvevan.detour.activities.listings

import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.belvevan.detour.R
import com.belvevan.detour.activities.listings.viewmodel.EmptyNearbyListingsViewModel
import com.belvevan.detour.activities.listings.viewmodel.NearbyListingViewModel
import com.belvevan.detour.apiclient.models.Listing
import com.belvevan.detour.apiclient.models.TourMetadata
import com.belvevan.detour.core.AppBus
import com.belvevan.detour.service.TourController
import com.belvevan.detour.store.TourStore
import com.belvevan.detour.ui.GenericAdapter
import com.belvevan.detour.ui.viewmodel.ViewModel
import com.belvevan.engine.geometry.Position
import com.squareup.otto.Subscribe
import java.util.Comparator

class NearbyListingsFragment : Fragment() {

    companion object {
        private const val TAG = "NearbyListingsFragment"
        private const val TOUR_ID_KEY = "TOUR_ID_KEY"
        /**
         * Width of a sort bucket: each distance is rounded to the nearest multiple of this value.
         * For example, 3.0 and 5.9 both become 4.0, while 7.0 becomes 8.0.
         */
        private const val SORT_BUCKET_DISTANCE = 4.0

        /**
         * Stores the tour id in the fragment arguments so that tourId can read it back, also after
         * the system recreates the fragment.
         */
        fun newInstance(tourId: String): NearbyListingsFragment {
            val nearbyListingsFragment = NearbyListingsFragment()
            val args = Bundle()
            args.putString(TOUR_ID_KEY, tourId)
            nearbyListingsFragment.arguments = args
            return nearbyListingsFragment
        }
    }

    private val nearbyListingsRecyclerView: RecyclerView
        // Only valid once the view exists. It is looked up in the current view on every read.
        get() = view!!.findViewById<RecyclerView>(R.id.nearby_recycler_view)

    /**
     * Created with the fragment rather than with its view, so it survives view recreation;
     * onDestroy releases it.
     */
    private val adapter = GenericAdapter(ListingTypesFactory())

    /**
     * Replaced on every updateListings call. Empty when there is no tour id or no metadata for it.
     */
    private var allListings = listOf<Listing>()

    private val tourId: String?
        get() = arguments?.getString(TOUR_ID_KEY)

    /**
     * Null when there is no tour id or when TourStore returns nothing for it.
     */
    private val tourMetadata: TourMetadata?
        get() = tourId?.let { TourStore.tourForIdentifier(it) }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_nearby_listings, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        nearbyListingsRecyclerView.adapter = adapter
        nearbyListingsRecyclerView.layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
        nearbyListingsRecyclerView.addItemDecoration(NearbyListingSeparation(resources, R.dimen.material_design_keylines))

        updateListings()
    }

    override fun onResume() {
        super.onResume()

        updateListings()
        // Registered after the refresh and unregistered in onPause, so position events arrive only
        // while the fragment is resumed.
        AppBus.get().register(this)
    }

    override fun onPause() {
        super.onPause()

        AppBus.get().unregister(this)
    }

    override fun onDestroy() {
        super.onDestroy()

        adapter.onDestroy()
    }

    /**
     * Without a known user position, only the empty row is shown.
     */
    private fun updateListings() {
        allListings = tourMetadata?.nearbyListings() ?: listOf()

        val userPosition = TourController.userPosition
        if (userPosition != null) {
            updateListingsFromPosition(userPosition)
        } else {
            updateEmptyListings()
        }
    }

    private fun updateListingsFromPosition(position: Position) {
        val viewModels = mutableListOf<ViewModel<ListingTypesFactory>>()

        val positionFloor = position.floor
        val floorFilteredListings = if (positionFloor != null) {
            // If the position has a floor, add only listings with the same or null floor
            allListings.filter { it.floor == null || it.floor == positionFloor }
        } else {
            // If it doesn't have a floor, take all listings
            allListings
        }

        // Keeps only listings whose nearbyRegion contains the position; a listing with no region
        // is dropped.
        floorFilteredListings
                .filter { it.nearbyRegion?.containsPosition(position) ?: false }
                .sortedWith(object : Comparator<Listing> {
                    // Compares bucketed distances, so distances in the same bucket tie. sortedWith
                    // is stable, so tied listings keep their order from allListings. For example,
                    // 3.0 and 5.9 tie at 4.0, and 7.0 at 8.0 sorts after both.
                    override fun compare(a: Listing?, b: Listing?): Int {
                        val aPos = position.distanceFromPosition(a!!.position)
                        val aBucket = Math.round(aPos / SORT_BUCKET_DISTANCE) * SORT_BUCKET_DISTANCE

                        val bPos = position.distanceFromPosition(b!!.position)
                        val bBucket = Math.round(bPos / SORT_BUCKET_DISTANCE) * SORT_BUCKET_DISTANCE

                        return compareValues(aBucket.toInt(), bBucket.toInt())
                    }
                }).forEach {
                    // Only the id, hero image and listing type are carried into each row model.
                    viewModels.add(NearbyListingViewModel(it.id, it.heroImageUri, it.listingType))
                }

        // If filtering leaves nothing, a single empty row is shown instead of a blank list.
        if (!viewModels.isEmpty()) {
            adapter.setViewModels(viewModels)
        } else {
            adapter.setViewModels(listOf(EmptyNearbyListingsViewModel()))
        }
    }

    private fun updateEmptyListings() {
        val viewModels = mutableListOf<ViewModel<ListingTypesFactory>>()
        viewModels.add(EmptyNearbyListingsViewModel())
        adapter.setViewModels(viewModels)
    }

    /**
     * Delivered by the app bus while the fragment is resumed; each event rebuilds the whole list
     * from the latest position.
     */
    @Subscribe
    fun onUserPositionUpdated(event: TourController.DidUpdateUserPositionEvent) {
        updateListings()
    }
}
