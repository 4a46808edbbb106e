package com.belvevan.detour.download

import android.net.Uri
import android.os.AsyncTask
import android.os.Handler
import android.os.Looper
import com.belvevan.detour.apiclient.models.TourMetadata
import com.belvevan.detour.apiclient.models.TourRevision
import com.belvevan.detour.core.AppBus
import com.belvevan.detour.extensions.lastPathSegment
import com.belvevan.detour.store.TourStore
import com.belvevan.engine.Scene
import java.io.File
import java.net.URI
import java.net.URLEncoder
import java.nio.charset.StandardCharsets

object MediaFileManager : SimpleFileManager() {
    sealed class Event {
        class AllFilesDeleted : Event()
        data class TourFilesDeleted(val tourId: String) : Event()
    }

    override fun rootDirectoryName(): String = "Media"

    fun removeAllMediaFiles() {
        for (tour in TourStore.allTours()) {
            removeFilesForTour(tour)
        }
        postNotification(Event.AllFilesDeleted())
    }

    /**
     * Remove all media files downloaded for a tour.
     */
    fun removeFilesForTour(tour: TourMetadata) {
        // Collect the download jobs for the tour's revisions,
        // so we can suspend them now and reset them after deleting
        // all tour files.
        val activeJobs = mutableListOf<MultiSceneDownloadJob>()

        for (tourRevision in tour.revisions) {
            val job = DownloadManager.downloadJobForTourRevision(tourRevision, true)
            if (job != null) {
                job.suspend()
                activeJobs.add(job)
            }
        }

        // Runs after every revision job is suspended and before any of them is reset.
        removeDirectory(tour.mediaDirectoryURI)

        for (job in activeJobs) {
            job.reset()
        }

        postNotification(Event.TourFilesDeleted(tour.id))
    }

    fun removeUnusedFilesForTour(tour: TourMetadata) {
        // Get a set of keep-these file names
        val mediaDirectoryURI = tour.mediaDirectoryURI
        // No media directory means there is nothing to clean up.
        if (!File(mediaDirectoryURI).isDirectory) {
            return
        }
        // A file is kept if any revision references it, and it is matched by file name (last path
        // segment) only.
        var filesToKeep = setOf<String>()
        for (revision in tour.revisions) {
            val fileUris = revision.assetProvider.allAssetURIs()
            val filenames = fileUris.map { it.lastPathSegment }
            filesToKeep = filesToKeep.union(filenames)
        }

        // Directory listing and deletion run off the main thread. The job reset follows on the
        // main thread in onPostExecute.
        RemoveUnreferencedFiles(mediaDirectoryURI, filesToKeep.toList(), tour).execute()
    }

    fun removeFilesForTourRevision(tourRevision: TourRevision) {
        val activeJob = DownloadManager.downloadJobForTourRevision(tourRevision, true)
        activeJob?.suspend()
        var otherFiles = setOf<URI>()
        // A revision with no metadata has no siblings, so all of its files are removed.
        for (otherRevision in tourRevision.metadata?.revisions ?: listOf()) {
            if (otherRevision == tourRevision) { continue }
            otherFiles = otherFiles.union(otherRevision.assetProvider.allAssetURIs())
        }
        val myFiles = tourRevision.assetProvider.allAssetURIs()
        // Files shared with other revisions survive. For example, if A uses {x, y} and B uses {y,
        // z}, removing A deletes only x.
        val fileURIsToRemove = myFiles.toSet().subtract(otherFiles).toList()

        RemoveRevisionFiles(fileURIsToRemove, activeJob).execute()
    }

    fun removeFilesForScene(scene: Scene, tourRevision: TourRevision) {
        val job = DownloadManager.downloadJobForScene(scene, tourRevision)
        // Suspended first so the job stops downloading before its files are listed and deleted.
        job.suspend()
        val fileURIsToRemove = job.localFileURIs().toList()
        RemoveSceneFiles(fileURIsToRemove, job).execute()
    }

    private fun resetDownloadJobs(tour: TourMetadata) {
        // Running jobs are left alone, so cleanup never interrupts an active download.
        tour.revisions
                .mapNotNull { DownloadManager.downloadJobForTourRevision(it, true) }
                .filter { it.state() != DownloadJobState.Running }
                .forEach { it.reset() }
    }

    private fun postNotification(event: Event) {
        Handler(Looper.getMainLooper()).post({
            AppBus.get().post(event)
        })
    }

    /**
     * Remove all files in the directory [directoryURI] that are not in [filesToKeep]
     */
    private class RemoveUnreferencedFiles(val directoryURI: URI, val filesToKeep: List<String>, val tour: TourMetadata) : AsyncTask<Unit, Unit, Unit>() {
        override fun doInBackground(vararg params: Unit?) {
            val filePaths = File(directoryURI).list().map { Uri.parse(it) }
            val filePathSegments = filePaths.map { it.pathSegments.last() }
            val filePathSegmentsSet = filePathSegments.toSet()
            // These are names present in the directory that no revision references.
            val pathSegmentsToRemove = filePathSegmentsSet.subtract(filesToKeep)
            for (pathSegment in pathSegmentsToRemove) {
                // Encode the name so it can be resolved against the directory URI
                val encodedPathSegment = URLEncoder.encode(pathSegment, StandardCharsets.UTF_8.name()).replace("+", "%20")

                val deleteURI = directoryURI.resolve(encodedPathSegment)
                File(deleteURI).delete()
            }
        }

        override fun onPostExecute(result: Unit?) {
            resetDownloadJobs(tour)
        }
    }

    /**
     * Remove the files in [fileURIsToRemove], and reset [job]
     *
     * [fileURIsToRemove] should include the files for all scenes in [job].
     */
    private class RemoveRevisionFiles(val fileURIsToRemove: List<URI>, val job: MultiSceneDownloadJob?) : AsyncTask<Unit, Unit, Unit>() {
        override fun doInBackground(vararg params: Unit?) {
            fileURIsToRemove.map { File(it).delete() }
            // Reset runs on the main thread in onPostExecute after the deletions, as in
            // RemoveUnreferencedFiles.
        }

        override fun onPostExecute(result: Unit?) {
            job?.reset()
        }
    }

    /**
     * Remove the files in [fileURIsToRemove], and reset [job]
     *
     * [fileURIsToRemove] should include the files for all scenes in [job].
     */
    private class RemoveSceneFiles(val fileURIsToRemove: List<URI>, val job: SceneDownloadJob) : AsyncTask<Unit, Unit, Unit>() {
        override fun doInBackground(vararg params: Unit?) {
            fileURIsToRemove.map { File(it).delete() }
        }

        override fun onPostExecute(result: Unit?) {
            job.reset()
        }
    }
}
