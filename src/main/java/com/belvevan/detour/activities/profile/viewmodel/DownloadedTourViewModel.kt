/*
 * View model for one downloaded tour row, holding the id, image URI, title and byte size that the
 * holder displays.
 */
package com.belvevan.detour.activities.profile.viewmodel

import android.net.Uri

import com.belvevan.detour.activities.profile.DownloadTypeFactory
import com.belvevan.detour.download.MediaFileManager
import com.belvevan.detour.store.TourStore
import com.belvevan.detour.ui.viewmodel.ViewModel

class DownloadedTourViewModel(val tourId:String,
                              val imageUri: Uri?,
                              val title: String,
                              val size: Long): ViewModel<DownloadTypeFactory>() {


    override fun viewType(typesFactory: DownloadTypeFactory): Int {
        return typesFactory.viewType(this)
    }

    /**
     * When removedFromAdapter is called, the tour's media files are deleted after the base
     * handling; if TourStore has no tour for the id, nothing is removed.
     */
    override fun removedFromAdapter() {
        super.removedFromAdapter()

        TourStore.tourForIdentifier(tourId)?.let {
            MediaFileManager.removeFilesForTour(it)
        }
    }
}
