/*
 * Describes one tour row in the library by revision id, download state and page. The factory's
 * overload for this class chooses its view type. Against any other kind of view model, comparison
 * uses the base class.
 */
package com.belvevan.detour.activities.library.viewmodel

import com.belvevan.detour.activities.library.LibraryContentsFragment
import com.belvevan.detour.activities.library.LibraryTypesFactory
import com.belvevan.detour.apiclient.models.TourRevision
import com.belvevan.detour.ui.viewmodel.ViewModel

class LibraryTourViewModel(
        val tourRevisionId: String,
        val downloadState: TourRevision.DownloadState,
        val libraryPage: LibraryContentsFragment.LibraryPage) : ViewModel<LibraryTypesFactory>() {

    override fun viewType(typesFactory: LibraryTypesFactory): Int {
        return typesFactory.viewType(this)
    }

    override fun compareTo(other: ViewModel<*>): Int {
        if (other !is LibraryTourViewModel) {
            return super.compareTo(other)
        }
        val idCompare = compareValues(tourRevisionId, other.tourRevisionId)
        if (idCompare != 0) {
            return idCompare
        }

        // With equal revision ids, the download state decides the order. The library page is never
        // compared, so two rows that differ only in page compare as 0.
        return compareValues(downloadState, other.downloadState)
    }
}
