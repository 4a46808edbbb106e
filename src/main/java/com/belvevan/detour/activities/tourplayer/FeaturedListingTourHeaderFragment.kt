/*
 * Shows a tour's header as one page of the featured listings pager. newInstance puts the tour id
 * in the fragment arguments. Once the layout is inflated, onViewCreated looks the tour up in
 * TourStore and passes it and its published revision to the header view.
 */
package com.belvevan.detour.activities.tourplayer

import android.os.Bundle
import android.support.v4.app.Fragment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.belvevan.detour.R
import com.belvevan.detour.apiclient.models.TourMetadata
import com.belvevan.detour.store.TourStore

class FeaturedListingTourHeaderFragment: Fragment() {

    /**
     * Resolved from the fragment's view on first use, so it must not be read before onCreateView
     * returns.
     */
    private val headerView by lazy { view.findViewById<ExploreHeaderView>(R.id.header_view) }

    private val tourId: String?
        get() = arguments?.getString(TOUR_ID_KEY)

    /**
     * Looked up again on each read; null when no id was passed or the store has no match.
     */
    private val tour: TourMetadata?
        get() = tourId?.let {
            TourStore.tourForIdentifier(it)
        }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_featured_listing_tour_header, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        headerView.tour = tour
        headerView.revision = tour?.publishedRevision()
    }

    companion object {
        private const val TOUR_ID_KEY = "TOUR_ID_KEY"

        fun newInstance(tourId: String?): FeaturedListingTourHeaderFragment {
            return FeaturedListingTourHeaderFragment().apply {
                this.arguments = Bundle().apply {
                    this.putString(TOUR_ID_KEY, tourId)
                }
            }
        }
    }
}
