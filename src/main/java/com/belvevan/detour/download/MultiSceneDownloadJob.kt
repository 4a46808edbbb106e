/*
 * Presents the scene jobs of one tour revision as a single job. Each control call is passed to
 * every scene job. State and progress are worked out on each call from the scene jobs' current
 * values, so this class keeps no download state of its own.
 */
package com.belvevan.detour.download

class MultiSceneDownloadJob internal constructor(
    val tourRevisionId: String,
    val sceneDownloadJobs: List<SceneDownloadJob>
) {
    fun state(): DownloadJobState {
        val downloadJobSuspended =
            sceneDownloadJobs.any { it.state == DownloadJobState.Suspended }
        val downloadJobRunning = sceneDownloadJobs.any { it.state == DownloadJobState.Running }
        // Running wins over Suspended. An empty list, or one where no job is Running or Suspended,
        // yields Completed.
        return when {
            downloadJobSuspended && !downloadJobRunning -> DownloadJobState.Suspended
            downloadJobRunning -> DownloadJobState.Running
            else -> DownloadJobState.Completed
        }
    }

    fun resume() {
        sceneDownloadJobs.forEach { it.resume() }
    }

    fun suspend() {
        sceneDownloadJobs.forEach { it.suspend() }
    }

    fun reset() {
        sceneDownloadJobs.forEach { it.reset() }
    }

    fun progress(): Float {
        val (totalCounts, downloadedCounts) = sceneDownloadJobs
            .map { it.totalFileCount to it.downloadedFileCount }
            .unzip()
        val total = totalCounts.sum()
        val downloaded = downloadedCounts.sum()
        // Progress is weighted by files, not by jobs: jobs at 3/4 and 0/6 give 3/10 = 0.3, not
        // 0.375.
        return if (total > 0) {
            downloaded / total.toFloat()
        } else 0f
    }
}
