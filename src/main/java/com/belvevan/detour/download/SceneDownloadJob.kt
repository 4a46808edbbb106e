/*
 * Tracks the download of the assets used by a scene's segments. Construction collects the asset
 * names for each segment and starts in Completed if every local file already exists. resume()
 * queues one FileDownloadOperation per unique asset with DownloadManager. Each completion,
 * delivered on the main looper, updates the downloaded count and may complete the job. Every write
 * to state or downloadedFileCount posts an Event to AppBus, so listeners follow each change.
 * suspend() cancels pending operations, and reset() also rebuilds the groups and counts.
 */
package com.belvevan.detour.download

import android.os.Handler
import android.os.Looper
import com.belvevan.detour.apiclient.models.TourRevision
import com.belvevan.detour.core.AppBus
import com.belvevan.engine.Scene
import com.belvevan.engine.Segment
import com.belvevan.engine.assetprovider.AssetConsumer
import java.io.File
import java.net.URI

class SceneDownloadJob internal constructor(
    val identifier: String,
    val scene: Scene,
    tourRevision: TourRevision
) {
    sealed class Event {
        data class DownloadStateDidChange(
            val revisionId: String,
            val state: DownloadJobState
        ) : Event()

        data class DownloadProgressDidChange(val revisionId: String, val progress: Float) : Event()
    }

    companion object {
        /**
         * Names come from every component that is an AssetConsumer. Repeats across components are
         * kept, so this list may hold duplicates.
         */
        private fun assetNamesInSegment(segment: Segment): List<String> {
            val assetNames = mutableListOf<String>()
            segment.components.filterIsInstance<AssetConsumer>().forEach { assetConsumer ->
                assetNames.addAll(assetConsumer.assetNames)
            }
            return assetNames
        }
    }

    private val handler = Handler(Looper.getMainLooper())
    /**
     * Keyed by segment identifier, so a later segment with the same identifier replaces the
     * earlier group.
     */
    private var segmentDownloadGroups: MutableMap<String, SegmentDownloadGroup> = mutableMapOf()
        private set(value) {
            field = value
        }

    var uniqueAssetNames: MutableSet<String> = mutableSetOf()
        private set

    /**
     * Keyed by asset name. It holds only pending operations, because each completion removes its
     * entry.
     */
    var assetOperations: MutableMap<String, FileDownloadOperation> = mutableMapOf()

    val tourRevisionIdentifier: String = tourRevision.id
    val tourAssetProvider: TourAssetProvider = tourRevision.assetProvider

    var downloadedFileCount = 0
        /**
         * Every write, including setting the count back to 0, posts a progress event computed from
         * the new value.
         */
        private set(new) {
            field = new
            postNotificationName(Event.DownloadProgressDidChange(tourRevisionIdentifier, progress))
        }

    var totalFileCount = 0
        private set

    var state: DownloadJobState = DownloadJobState.Suspended
        private set(new) {
            field = new
            postNotificationName(Event.DownloadStateDidChange(tourRevisionIdentifier, field))
        }

    /**
     * State must be set before the groups are built, because createSegmentDownloadGroups reads it
     * to start an already downloaded scene at its full count.
     */
    init {
        if (isSceneDownloaded) {
            state = DownloadJobState.Completed
        }
        createSegmentDownloadGroups()
    }

    val progress: Float
        get() = if (totalFileCount > 0) {
            (downloadedFileCount / totalFileCount.toFloat())
        } else 0f

    fun isSegmentDownloaded(segment: Segment): Boolean {
        return segmentDownloadGroups[segment.identifier]?.isDownloadComplete ?: false
    }

    /**
     * Only a Suspended job starts. The count restarts at 0 because every unique asset is queued
     * again, even files that are already on disk.
     */
    fun resume() {
        if (state != DownloadJobState.Suspended) return
        state = DownloadJobState.Running
        downloadedFileCount = 0
        assetOperations = enqueueAssetOperations()
    }

    fun suspend() {
        if (state != DownloadJobState.Running) return
        state = DownloadJobState.Suspended
        // The map is cleared here. Callbacks from the cancelled operations then see state
        // Suspended and do not queue a replacement.
        cancelOperations()
        segmentDownloadGroups.values.forEach { it.reset() }
    }

    fun reset() {
        suspend()
        // State is Suspended before the groups are rebuilt, so a Completed job's count drops to 0
        // with its files.
        state = DownloadJobState.Suspended
        createSegmentDownloadGroups()
    }

    fun prioritizeSegment(segment: Segment) {
        // set priority
        fileDownloadOperations().forEach { it.priority = FileDownloadOperation.Priority.Normal }
        segmentDownloadGroups[segment.identifier]?.operations?.forEach {
            it.priority = FileDownloadOperation.Priority.High
        }
        DownloadManager.onPrioritiesChanged()
    }

    fun downloadState(): SceneDownloadState = SceneDownloadState(this)

    fun localFileURIs(): List<URI> {
        return scene.segments.flatMap(::assetNamesInSegment)
            .mapNotNull(tourAssetProvider::URIForAsset)
    }

    /**
     * A segment with no assets counts as downloaded. An asset with no local URI counts as missing.
     */
    private val isSceneDownloaded: Boolean
        get() = scene.segments.all { segment ->
            assetNamesInSegment(segment).all { assetName ->
                tourAssetProvider.URIForAsset(assetName)
                    ?.let(::File)?.exists()
                    ?: false
            }
        }

    fun fileDownloadOperations(): List<FileDownloadOperation> {
        return assetOperations.values.filterNotNull()
    }

    private fun cancelOperations() {
        assetOperations.values.forEach { it.cancel() }
        assetOperations.clear()
    }

    private fun createSegmentDownloadGroups() {
        segmentDownloadGroups.clear()
        uniqueAssetNames.clear()

        scene.segments?.forEach { segment ->
            val downloadGroup = createDownloadGroupForSegment(segment)
            segmentDownloadGroups[segment.identifier] = downloadGroup
            uniqueAssetNames.addAll(downloadGroup.assetNames)
        }

        // Names are deduplicated across segments: assets a, b in one segment and b, c in another
        // give a total of 3.
        totalFileCount = uniqueAssetNames.size
        downloadedFileCount = if (state == DownloadJobState.Completed) totalFileCount else 0
    }

    private fun createDownloadGroupForSegment(segment: Segment): SegmentDownloadGroup {
        val assetNames = assetNamesInSegment(segment)
        return SegmentDownloadGroup(assetNames, tourAssetProvider)
    }

    private fun enqueueAssetOperations(): MutableMap<String, FileDownloadOperation> {
        val tempAssetOperations = mutableMapOf<String, FileDownloadOperation>()

        for (assetName in uniqueAssetNames) {
            // Assets without a remote or local URI get no operation, but they are still included
            // in totalFileCount.
            val remoteURI = tourAssetProvider.remoteURIForAsset(assetName) ?: continue
            val localURI = tourAssetProvider.URIForAsset(assetName) ?: continue

            val op = createOperation(assetName, remoteURI, localURI)
            DownloadManager.addOperation(op)
            tempAssetOperations[assetName] = op
        }

        return tempAssetOperations
    }

    private fun createOperation(
        assetName: String,
        remoteURI: URI,
        localURI: URI
    ): FileDownloadOperation {
        // completion callbacks are delivered on the main looper
        val completionHandler = Handler(Looper.getMainLooper())
        val op = FileDownloadOperation(
            remoteURI = remoteURI,
            localURI = localURI,
            handler = completionHandler
        )
        op.completionListener = {
            downloadOperationDidComplete(op, assetName)
        }
        return op
    }

    private fun downloadOperationDidComplete(
        operation: FileDownloadOperation,
        assetName: String
    ) {
        // remove op from map
        assetOperations.remove(assetName)

        // A cancelled operation is replaced only while the job is Running. That happens when the
        // cancel did not come from suspend(), and the file is then retried.
        if (operation.isCancelled) {
            // if the job is still running, re-queue the op
            if (state == DownloadJobState.Running) {
                val op = createOperation(assetName, operation.remoteURI, operation.localURI)
                assetOperations[assetName] = op
                DownloadManager.addOperation(op)
            }
        } else if (operation.isFileDownloaded()) {
            downloadedFileCount++
        }

        // The job completes once the count reaches the total, for example on the 5th successful
        // file of 5.
        if (downloadedFileCount >= totalFileCount) {
            state = DownloadJobState.Completed
        }
    }

    private fun postNotificationName(event: Event) {
        // Posting through the main-looper handler keeps AppBus delivery on the main thread,
        // whichever thread changed the value.
        handler.post {
            AppBus.get().post(event)
        }
    }
}
