/*
 * View model for the downloads summary row, holding the total byte count that the summary holder
 * formats.
 */
package com.belvevan.detour.activities.profile.viewmodel

import com.belvevan.detour.activities.profile.DownloadTypeFactory
import com.belvevan.detour.ui.viewmodel.ViewModel

class DownloadedSummaryViewModel(val totalSize: Long): ViewModel<DownloadTypeFactory>() {

    override fun viewType(typesFactory: DownloadTypeFactory): Int {
        return typesFactory.viewType(this)
    }

    /**
     * Two summaries are ordered by totalSize through compareValues; any other view model falls
     * back to the base class ordering.
     */
    override fun compareTo(other: ViewModel<*>): Int {
        if (other !is DownloadedSummaryViewModel) {
            return super.compareTo(other)
        }
        return compareValues(totalSize, other.totalSize)
    }
}
