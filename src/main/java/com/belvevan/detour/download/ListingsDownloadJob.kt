/*
 * Tracks the download of each listing's hero image for a tour, at a size taken from the screen by
 * initialize. resume builds the operations, counts files already on disk as downloaded, queues the
 * rest with DownloadManager and keeps them so suspend can cancel them. Finished operations report
 * back through downloadOperationDidComplete, which moves the count and state forward. Each change
 * to the count or state is posted to AppBus through the main-looper handler.
 */
package com.belvevan.detour.download

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.util.DisplayMetrics
import android.view.WindowManager
import com.belvevan.detour.apiclient.models.Listing
import com.belvevan.detour.apiclient.models.TourMetadata
import com.belvevan.detour.core.AppBus
import com.belvevan.detour.extensions.ImgixFormat
import com.belvevan.detour.extensions.imgixImage
import com.belvevan.detour.extensions.toURI
import com.belvevan.detour.utils.Size
import java.io.File

class ListingsDownloadJob(val tour: TourMetadata) : DownloadJobState.DownloadJob {
    var totalFileCount = 0
        private set
    var downloadedFileCount = 0
        private set(value) {
            field = value
            postNotification(DownloadJobState.Event.DownloadJobDidChangeProgress(this))
        }
    var state: DownloadJobState = DownloadJobState.Suspended
        private set(value) {
            field = value
            postNotification(DownloadJobState.Event.DownloadJobStateDidChange(this))
        }

    private val handler = Handler(Looper.getMainLooper())

    /**
     * With no files counted it divides 0 by 0 and yields NaN; with 3 of 4 files done it yields
     * 0.75.
     */
    val progress: Float
        get() = downloadedFileCount.toFloat() / totalFileCount

    private val operations = mutableListOf<FileDownloadOperation>()

    private val tourDirectoryURL by lazy { tour.listingDirectoryURI }

    fun resume() {
        // Only a suspended job starts, so a Completed job is not restarted until reset.
        if (state != DownloadJobState.Suspended) return
        state = DownloadJobState.Running

        File(tourDirectoryURL).mkdirs()

        totalFileCount = 0
        downloadedFileCount = 0

        val listings = tour.listings
        for (listing in listings) {

            // create the download operations
            val downloadOperations = downloadOperationsForListing(listing)

            for (downloadOperation in downloadOperations) {

                if (downloadOperation.isFileDownloaded()) {
                    downloadedFileCount += 1
                } else {
                    DownloadManager.addOperation(downloadOperation)
                    operations.add(downloadOperation)
                }

                totalFileCount += 1
            }
        }

        // A tour with no listings, or with every file present, completes at once: 0 >= 0 or 4 >=
        // 4.
        if (downloadedFileCount >= totalFileCount) {
            state = DownloadJobState.Completed
        }
    }

    fun suspend() {
        if (state != DownloadJobState.Running) return
        state = DownloadJobState.Suspended
        for (operation in operations) {
            operation.cancel()
        }
        operations.clear()
    }

    /**
     * suspend acts only while Running, so the assignment also moves a Completed job back to
     * Suspended and posts the state change.
     */
    fun reset() {
        suspend()
        state = DownloadJobState.Suspended
    }

    private fun downloadOperationsForListing(listing: Listing): MutableList<FileDownloadOperation> {
        val operations = mutableListOf<FileDownloadOperation>()
        // Until initialize runs, size is 0x0.
        val remoteURI = imgixImage(listing.heroImageUri, height = size.height, width = size.width, format = ImgixFormat.ANY)?.toURI()
        val localURI = listing.localHeroImageUri?.toURI()
        if (remoteURI != null && localURI != null) {
            operations.add(FileDownloadOperation(remoteURI, localURI, completionListener = this::downloadOperationDidComplete, handler = handler))
        }
        return operations
    }

    private fun downloadOperationDidComplete(operation: FileDownloadOperation) {
        val index = operations.indexOf(operation)
        // After suspend clears the list, indexOf returns -1 and nothing is removed.
        if (index != -1) {
            operations.removeAt(index)
        }
        // Cancelled or failed operations finish too, but they do not count towards progress.
        if (!operation.isCancelled && operation.isFileDownloaded()) {
            downloadedFileCount += 1
        }
        // With 4 files and 3 already present, the fourth success gives 4 >= 4 and completes the
        // job; a failed file leaves it Running.
        if (downloadedFileCount >= totalFileCount) {
            state = DownloadJobState.Completed
        }
    }

    private fun postNotification(event: DownloadJobState.Event) {
        // Posting through the main-looper handler delivers each event on the main thread,
        // whichever thread changed the value.
        handler.post {
            AppBus.get().post(event)
        }
    }

    companion object {
        private var size: Size = Size(0, 0)

        /**
         * Initialize the [ListingsDownloadJob] object
         *
         * @param context - An android context
         */
        fun initialize(context: Context) {
            val wm = context.getSystemService(Context.WINDOW_SERVICE) as WindowManager
            val displayMetrics = DisplayMetrics()
            wm.defaultDisplay.getMetrics(displayMetrics)
            size = Size(displayMetrics.widthPixels, displayMetrics.heightPixels)
        }
    }
}
