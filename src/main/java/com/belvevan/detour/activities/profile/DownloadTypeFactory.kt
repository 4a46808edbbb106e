/*
 * Maps each downloaded-tours list model to a layout resource id, and later builds the matching
 * holder from that same id and the inflated view. A model passes itself to viewType, and the id
 * that comes back is what holder receives, so the two halves must stay in step.
 */
package com.belvevan.detour.activities.profile

import android.view.View
import com.belvevan.detour.R
import com.belvevan.detour.activities.profile.holder.DownloadedEmptyListViewHolder
import com.belvevan.detour.activities.profile.holder.DownloadedRemoveAllViewHolder
import com.belvevan.detour.activities.profile.holder.DownloadedSummaryViewHolder
import com.belvevan.detour.activities.profile.holder.DownloadedTourViewViewHolder
import com.belvevan.detour.activities.profile.viewmodel.DownloadedEmptyListViewModel
import com.belvevan.detour.activities.profile.viewmodel.DownloadedRemoveAllViewModel
import com.belvevan.detour.activities.profile.viewmodel.DownloadedSummaryViewModel
import com.belvevan.detour.activities.profile.viewmodel.DownloadedTourViewModel
import com.belvevan.detour.ui.TypesFactory
import com.belvevan.detour.ui.holder.BetterViewHolder

class DownloadTypeFactory : TypesFactory {
    /**
     * The layout id doubles as the view type, so the types stay distinct without a separate
     * numbering.
     */
    fun viewType(viewModel: DownloadedSummaryViewModel) = R.layout.cell_downloaded_summary

    fun viewType(viewModel: DownloadedTourViewModel) = R.layout.cell_downloaded_tour

    fun viewType(viewModel: DownloadedRemoveAllViewModel) = R.layout.cell_downloaded_remove_all

    fun viewType(viewModel: DownloadedEmptyListViewModel) = R.layout.cell_downloaded_empty_list

    override fun holder(viewType: Int, view: View): BetterViewHolder<*> {
        // An id with no branch here, such as a layout added to a viewType overload above but not
        // to this switch, throws instead of building the wrong holder.
        return when (viewType) {
            R.layout.cell_downloaded_summary -> DownloadedSummaryViewHolder(view)
            R.layout.cell_downloaded_tour -> DownloadedTourViewViewHolder(view)
            R.layout.cell_downloaded_remove_all -> DownloadedRemoveAllViewHolder(view)
            R.layout.cell_downloaded_empty_list -> DownloadedEmptyListViewHolder(view)
            else -> throw RuntimeException("Illegal view type")
        }
    }
}
