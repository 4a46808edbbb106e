/*
 * Deletes listing files under the "Listing" root, per listing or per tour; for a tour it first
 * resets the cached listings job, creating that job if absent.
 */
package com.belvevan.detour.download

import com.belvevan.detour.apiclient.models.Listing
import com.belvevan.detour.apiclient.models.TourMetadata

// Handles clean up for listing files.
object ListingFileManager : SimpleFileManager() {

    override fun rootDirectoryName(): String = "Listing"

    fun removeFilesForListing(listing: Listing) {
        removeDirectory(listing.directoryURI)
    }

    fun removeFilesForTour(tour: TourMetadata) {
        val listingDownloadJob = DownloadManager.listingsDownloadJobForTour(tour)
        listingDownloadJob.reset()
        removeDirectory(tour.listingDirectoryURI)
    }
}
