/*
 * Holder for the empty-downloads row; bind does nothing, so the row shows only what its layout
 * already holds.
 */
package com.belvevan.detour.activities.profile.holder

import android.view.View

import com.belvevan.detour.activities.profile.viewmodel.DownloadedEmptyListViewModel
import com.belvevan.detour.ui.holder.BetterViewHolder

class DownloadedEmptyListViewHolder(view: View): BetterViewHolder<DownloadedEmptyListViewModel>(view) {

    override fun bind(viewModel: DownloadedEmptyListViewModel) {

    }
}
