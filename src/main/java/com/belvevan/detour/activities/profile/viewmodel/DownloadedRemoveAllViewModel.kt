/*
 * View model for the remove-all row, carrying the click callback that
 * DownloadedRemoveAllViewHolder invokes when its button is pressed.
 */
package com.belvevan.detour.activities.profile.viewmodel

import com.belvevan.detour.activities.profile.DownloadTypeFactory
import com.belvevan.detour.ui.viewmodel.ViewModel

class DownloadedRemoveAllViewModel(val onClickListener: () -> Unit): ViewModel<DownloadTypeFactory>() {

    override fun viewType(typesFactory: DownloadTypeFactory): Int {
        return typesFactory.viewType(this)
    }
}
