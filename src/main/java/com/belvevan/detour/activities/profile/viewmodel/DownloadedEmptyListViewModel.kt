/*
 * View model for the empty-downloads row; DownloadTypeFactory picks its view type through the
 * overload for this class.
 */
package com.belvevan.detour.activities.profile.viewmodel

import com.belvevan.detour.activities.profile.DownloadTypeFactory
import com.belvevan.detour.ui.viewmodel.ViewModel

class DownloadedEmptyListViewModel: ViewModel<DownloadTypeFactory>() {
    override fun viewType(typesFactory: DownloadTypeFactory): Int {
        return typesFactory.viewType(this)
    }
}
