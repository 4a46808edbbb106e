/*
 * Shows the total size of downloaded content by passing the summary view model's byte count
 * through DataFormatter.formatBytes into the total-size label.
 */
package com.belvevan.detour.activities.profile.holder

import android.widget.TextView

import com.belvevan.detour.R
import com.belvevan.detour.activities.profile.viewmodel.DownloadedSummaryViewModel
import com.belvevan.detour.ui.holder.BetterViewHolder
import com.belvevan.detour.utils.DataFormatter

import android.view.View

class DownloadedSummaryViewHolder(view: View): BetterViewHolder<DownloadedSummaryViewModel>(view) {

    /**
     * The label is looked up again on every call rather than cached.
     */
    private fun getTotalSizeLabel(): TextView {
        return view.findViewById(R.id.total_size_label)
    }

    override fun bind(viewModel: DownloadedSummaryViewModel) {

        getTotalSizeLabel().text = DataFormatter.formatBytes(viewModel.totalSize)
    }
}
