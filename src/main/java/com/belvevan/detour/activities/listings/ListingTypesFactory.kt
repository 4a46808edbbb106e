/*
 * Maps each listing view model class to a layout resource id that serves as its RecyclerView view
 * type, and maps that id back to a holder. A view model calls the viewType overload for its own
 * class, so overload resolution makes the choice. holder then turns the same id into the matching
 * holder class for a given view. Both halves must be kept in step: a new cell type needs a
 * viewType overload and a holder branch, or holder throws for it.
 */
package com.belvevan.detour.activities.listings

import android.view.View
import com.belvevan.detour.R
import com.belvevan.detour.activities.listings.holder.EmptyNearbyListingsViewHolder
import com.belvevan.detour.activities.listings.holder.ListingHeaderViewHolder
import com.belvevan.detour.activities.listings.holder.ListingPlaylistItemViewHolder
import com.belvevan.detour.activities.listings.holder.NearbyListingViewHolder
import com.belvevan.detour.activities.listings.holder.SpacerViewHolder
import com.belvevan.detour.activities.listings.viewmodel.EmptyNearbyListingsViewModel
import com.belvevan.detour.activities.listings.viewmodel.ListingHeaderViewModel
import com.belvevan.detour.activities.listings.viewmodel.ListingPlaylistItemViewModel
import com.belvevan.detour.activities.listings.viewmodel.NearbyListingViewModel
import com.belvevan.detour.activities.listings.viewmodel.SpacerViewModel
import com.belvevan.detour.ui.TypesFactory
import com.belvevan.detour.ui.holder.BetterViewHolder

class ListingTypesFactory : TypesFactory {

    /**
     * The model argument is never read; it only selects the overload.
     */
    fun viewType(model: NearbyListingViewModel): Int {
        return R.layout.cell_nearby_listing
    }

    fun viewType(model: ListingHeaderViewModel): Int {
        return R.layout.cell_listing_header
    }

    fun viewType(model: ListingPlaylistItemViewModel): Int {
        return R.layout.cell_listing_playlist_item
    }

    fun viewType(model: EmptyNearbyListingsViewModel): Int {
        return R.layout.cell_empty_nearby_listings
    }

    fun viewType(model: SpacerViewModel): Int {
        return R.layout.cell_spacer
    }

    /**
     * Turns an id back into its holder, for example R.layout.cell_spacer into a SpacerViewHolder.
     * Any id not listed here throws, including one that came from another factory.
     */
    override fun holder(viewType: Int, view: View): BetterViewHolder<*> {
        return when (viewType) {
            R.layout.cell_empty_nearby_listings -> EmptyNearbyListingsViewHolder(view)
            R.layout.cell_listing_header -> ListingHeaderViewHolder(view)
            R.layout.cell_listing_playlist_item -> ListingPlaylistItemViewHolder(view)
            R.layout.cell_nearby_listing -> NearbyListingViewHolder(view)
            R.layout.cell_spacer -> SpacerViewHolder(view)
            else -> throw RuntimeException("Unknown view type")
        }
    }
}
