/*
 * Marks a download progress row for one tour revision; its view type comes from asking the factory
 * about this instance.
 */
package com.belvevan.detour.activities.tourplayer.viewmodel

import com.belvevan.detour.activities.tourplayer.TourPlayerTypesFactory
import com.belvevan.detour.ui.viewmodel.ViewModel

class DownloadProgressViewModel(val revisionId: String) : ViewModel<TourPlayerTypesFactory>() {
    override fun viewType(typesFactory: TourPlayerTypesFactory): Int {
        return typesFactory.viewType(this)
    }
}
