/*
 * Maps tour player view models to RecyclerView view types and maps those view types back to view
 * holders. Each viewType overload returns the layout id of the model's cell, and holder switches
 * on that same id, so one integer links a model, its layout and its holder class. The overloads
 * are chosen at compile time from the argument's static type, which means a model typed only as a
 * supertype cannot reach them. Adding a cell type needs both a new viewType overload and a
 * matching branch in holder; a layout id without a branch makes holder throw.
 */
package com.belvevan.detour.activities.tourplayer

import android.view.View
import com.belvevan.detour.R
import com.belvevan.detour.activities.tourplayer.holder.DownloadProgressViewHolder
import com.belvevan.detour.activities.tourplayer.holder.NearbyListingsContainerViewHolder
import com.belvevan.detour.activities.tourplayer.holder.SpacerViewHolder
import com.belvevan.detour.activities.tourplayer.holder.TourActionItemViewHolder
import com.belvevan.detour.activities.tourplayer.holder.TourBuildAndRevisionViewHolder
import com.belvevan.detour.activities.tourplayer.holder.TourCategoryViewHolder
import com.belvevan.detour.activities.tourplayer.holder.TourChapterViewHolder
import com.belvevan.detour.activities.tourplayer.holder.TourListingViewHolder
import com.belvevan.detour.activities.tourplayer.holder.TourStartInformationViewHolder
import com.belvevan.detour.activities.tourplayer.holder.TourSyncViewHolder
import com.belvevan.detour.activities.tourplayer.holder.VendorIconViewHolder
import com.belvevan.detour.activities.tourplayer.viewmodel.DownloadProgressViewModel
import com.belvevan.detour.activities.tourplayer.viewmodel.NearbyListingsContainerViewModel
import com.belvevan.detour.activities.tourplayer.viewmodel.SpacerViewModel
import com.belvevan.detour.activities.tourplayer.viewmodel.TourActionItemViewModel
import com.belvevan.detour.activities.tourplayer.viewmodel.TourBuildAndRevisionViewModel
import com.belvevan.detour.activities.tourplayer.viewmodel.TourCategoryViewModel
import com.belvevan.detour.activities.tourplayer.viewmodel.TourChapterViewModel
import com.belvevan.detour.activities.tourplayer.viewmodel.TourListingViewModel
import com.belvevan.detour.activities.tourplayer.viewmodel.TourStartInformationViewModel
import com.belvevan.detour.activities.tourplayer.viewmodel.TourSyncViewModel
import com.belvevan.detour.activities.tourplayer.viewmodel.VendorIconViewModel
import com.belvevan.detour.ui.TypesFactory
import com.belvevan.detour.ui.holder.BetterViewHolder

class TourPlayerTypesFactory : TypesFactory {

    // Each view model maps to its cell layout id, which doubles as the view type.
    fun viewType(model: TourChapterViewModel): Int = R.layout.cell_tour_chapter
    fun viewType(model: TourListingViewModel): Int = R.layout.cell_tour_listing
    fun viewType(model: VendorIconViewModel): Int = R.layout.cell_vendor_icon
    fun viewType(model: SpacerViewModel): Int = R.layout.cell_spacer
    fun viewType(model: DownloadProgressViewModel): Int = R.layout.cell_download_progress
    fun viewType(model: TourSyncViewModel): Int = R.layout.cell_tour_sync
    fun viewType(model: TourStartInformationViewModel): Int = R.layout.cell_tour_start_information
    fun viewType(model: NearbyListingsContainerViewModel): Int = R.layout.cell_nearby_listings_container
    fun viewType(model: TourActionItemViewModel): Int = R.layout.cell_tour_action_item
    fun viewType(model: TourBuildAndRevisionViewModel): Int = R.layout.cell_tour_build_and_revision
    fun viewType(model: TourCategoryViewModel): Int = R.layout.cell_tour_category

    /**
     * Inverse of the viewType overloads: for example, a TourListingViewModel reports
     * R.layout.cell_tour_listing, and when that value comes back here it yields a
     * TourListingViewHolder wrapping the given view. The view is not checked against the layout,
     * so the caller must pass a view matching viewType.
     */
    override fun holder(viewType: Int, view: View): BetterViewHolder<*> {
        // Any id with no branch, including one returned by a viewType overload added without a
        // matching branch here, reaches else and throws RuntimeException instead of returning a
        // holder.
        return when(viewType) {
            R.layout.cell_tour_chapter -> TourChapterViewHolder(view)
            R.layout.cell_tour_listing -> TourListingViewHolder(view)
            R.layout.cell_vendor_icon -> VendorIconViewHolder(view)
            R.layout.cell_spacer -> SpacerViewHolder(view)
            R.layout.cell_download_progress -> DownloadProgressViewHolder(view)
            R.layout.cell_tour_sync -> TourSyncViewHolder(view)
            R.layout.cell_tour_start_information -> TourStartInformationViewHolder(view)
            R.layout.cell_nearby_listings_container -> NearbyListingsContainerViewHolder(view)
            R.layout.cell_tour_action_item -> TourActionItemViewHolder(view)
            R.layout.cell_tour_build_and_revision -> TourBuildAndRevisionViewHolder(view)
            R.layout.cell_tour_category -> TourCategoryViewHolder(view)
            else -> throw RuntimeException("Illegal view type")
        }
    }
}
