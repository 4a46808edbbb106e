/*
 * Runs file downloads on three worker threads that pull from one shared priority queue, and caches
 * scene, tour-revision and listings jobs so that repeated lookups return the same job. A
 * tour-revision job is built from scene jobs in the same cache. Creating one starts a timer that
 * every five seconds drops jobs that are no longer Running. addOperation makes this object the
 * delegate of each operation, so byte counts flow back through operationDidWriteBytes and are
 * posted on AppBus as a bytes-per-second figure. A priority change on a queued operation takes
 * effect only after onPrioritiesChanged re-inserts it.
 */
package com.belvevan.detour.download

import android.os.Debug
import android.util.Log
import com.belvevan.detour.apiclient.models.TourMetadata
import com.belvevan.detour.apiclient.models.TourRevision
import com.belvevan.detour.core.AppBus
import com.belvevan.engine.Scene
import java.util.Timer
import java.util.TimerTask
import java.util.concurrent.PriorityBlockingQueue

object DownloadManager : FileDownloadOperation.Delegate {

    // Event objects - these are useful to get updates on download state and progress
    sealed class Event {
        data class ChangeBytesPerSecond(val bytesPerSecond: Double) : Event()
    }

    val numConcurrentDownloads = 3
    /**
     * Ordered by FileDownloadOperation.compareTo, so High operations are taken before Normal ones;
     * an element's place is fixed when it is inserted.
     */
    val queue = PriorityBlockingQueue<FileDownloadOperation>()
    val consumers = (1..numConcurrentDownloads).map { DownloadQueueConsumer() }
    private val sceneDownloadJobs = mutableMapOf<String, SceneDownloadJob>()
    private val tourDownloadJobs = mutableMapOf<String, MultiSceneDownloadJob>()
    private val listingsDownloadJobs = mutableMapOf<String, ListingsDownloadJob>()
    private var cleanupTimer: Timer? = null

    // Returns the cached download job for a scene, creating it if needed
    @Synchronized
    fun downloadJobForScene(scene: Scene, tourRevision: TourRevision): SceneDownloadJob {
        // For example, revision "r1" and scene "s5" give "r1:s5", so the same scene in two
        // revisions gets two separate jobs.
        val key = "${tourRevision.id}:${scene.identifier}"
        return sceneDownloadJobs.getOrPut(key) {
            SceneDownloadJob(key, scene, tourRevision)
        }
    }

    @Synchronized
    fun allSceneDownloadJobs() : List<SceneDownloadJob> {
        return sceneDownloadJobs.values.toList()
    }

    // Use this method to download all files related to a tourRevision
    @Synchronized
    fun downloadJobForTourRevision(tourRevision: TourRevision, doNotCreate: Boolean = false) : MultiSceneDownloadJob? {
        val id = tourRevision.id
        var job = tourDownloadJobs[id]
        // With doNotCreate set this only reports an existing job and may return null; a revision
        // with no tourObject also returns null and caches nothing.
        if (job == null && !doNotCreate) {
            val tour = tourRevision.tourObject ?: return null
            val sceneDownloadJobs = mutableListOf<SceneDownloadJob>()
            // Goes through downloadJobForScene, so scene jobs are shared with direct callers; the
            // nested call reenters the same monitor.
            tour.scenes.forEach { scene ->
                sceneDownloadJobs.add(downloadJobForScene(scene, tourRevision))
            }
            job = MultiSceneDownloadJob(id, sceneDownloadJobs.toList())
            tourDownloadJobs[id] = job
            scheduleCleanup()
        }
        return job
    }

    // Returns the cached listings download job for a tour, creating it if needed
    fun listingsDownloadJobForTour(tour: TourMetadata): ListingsDownloadJob {
        val id = tour.id
        // One job per tour id; the cleanup task never removes entries from this map.
        return listingsDownloadJobs.getOrPut(id) {
            ListingsDownloadJob(tour)
        }
    }

    private fun scheduleCleanup() {
        cleanupTimer?.cancel()
        cleanupTimer = Timer()
        // Runs at once and then every 5000 ms on the timer's thread; holding the DownloadManager
        // monitor keeps it from interleaving with the @Synchronized lookups.
        cleanupTimer?.schedule(object : TimerTask() {
            override fun run() {
                synchronized(this@DownloadManager) {
                Log.d("DownloadManager", "Cleaning up download tasks: ${tourDownloadJobs.size} + ${sceneDownloadJobs.size}")
                // Any job that is not Running, whether Suspended or Completed, is dropped from the
                // cache; a later lookup builds a new instance.
                val tourTasksToRemove = tourDownloadJobs.values.filter { it.state() != DownloadJobState.Running }
                tourTasksToRemove.forEach { tourDownloadJobs.remove(it.tourRevisionId) }
                val sceneTasksToRemove = sceneDownloadJobs.values.filter { it.state != DownloadJobState.Running }
                sceneTasksToRemove.forEach { sceneDownloadJobs.remove(it.identifier) }
                Log.d("DownloadManager", "Cleaned up download tasks: ${tourTasksToRemove.size} + ${sceneTasksToRemove.size}")
                // When both maps are empty the timer stops until the next tour job is created.
                if (tourDownloadJobs.isEmpty() && sceneDownloadJobs.isEmpty()) {
                    Log.d("DownloadManager", "No more download tasks to cleanup. Finishing.")
                    cleanupTimer?.cancel()
                }
                }
            }
        }, 0, 5000)
    }

    // Raises the priority of the given tour revision's operations and lowers all others
    fun prioritizeTourRevision(revision: TourRevision) {
        // Works on a snapshot list, so jobs added while this runs are not reprioritized.
        allSceneDownloadJobs().forEach { job: SceneDownloadJob ->
            if (job.tourRevisionIdentifier == revision.id) {
                job.fileDownloadOperations().forEach { operation: FileDownloadOperation ->
                    if (operation.priority != FileDownloadOperation.Priority.High) {
                        operation.priority = FileDownloadOperation.Priority.High
                    }
                }
            } else {
                // Every operation outside the chosen revision drops to Normal, including ones
                // raised earlier for another revision.
                job.fileDownloadOperations().forEach { operation: FileDownloadOperation ->
                    operation.priority = FileDownloadOperation.Priority.Normal
                }
            }
        }
        onPrioritiesChanged()
    }

    // Hacky way to 'refresh' the priority queue - make sure to call this if you change the priority of an operation that is already added
    fun onPrioritiesChanged() {
        val operations = mutableListOf<FileDownloadOperation>()
        // drainTo empties the queue and addAll re-inserts each element under its current priority;
        // operations a worker has already taken are unaffected, and workers may block briefly on
        // the empty queue in between.
        queue.drainTo(operations)
        queue.addAll(operations)
    }

    fun addOperations(operations: List<FileDownloadOperation>) {
        operations.forEach { addOperation(it) }
    }

    fun addOperation(operation: FileDownloadOperation) {
        // Clears an earlier failure so that a re-added operation no longer reports its old error.
        operation.error = null
        operation.setDelegate(this)
        queue.add(operation)
    }

    fun removeOperations(operations: List<FileDownloadOperation>) {
        // Removes only operations still waiting in the queue, matched by equals, which
        // FileDownloadOperation does not override, so the same instances must be passed; a running
        // operation continues unless cancelled.
        queue.removeAll(operations)
    }

    var bytesPerSecond: Double = 0.0
        private set

    private const val downloadSpeedUpdateInterval : Long = 1000
    /**
     * Starts at 0, so the first reported write always triggers an update, and that first rate is
     * measured over the time since the epoch, which gives a value near zero.
     */
    private var lastDownloadSpeedUpdate: Long = 0
    /**
     * Bytes per operation since the last update; replaced with an empty map after each update.
     */
    private var bytesWrittenByOperation = mutableMapOf<FileDownloadOperation, Int>()

    // Start the worker threads
    init {
        // The property initializers above run first, in textual order, so the queue and maps exist
        // before any thread calls take.
        consumers.forEach { it.start() }
    }

    private fun updateDownloadSpeed() {
        val newDownloadSpeedUpdate = System.currentTimeMillis()
        val bytesWrittenSinceLastUpdate = bytesWrittenByOperation.values.sum()
        // For example, 250000 bytes written 1.25 s after the last update give 200000 bytes per
        // second.
        val secondsSinceLastUpdate = (newDownloadSpeedUpdate - lastDownloadSpeedUpdate) / 1000.0
        bytesPerSecond = (bytesWrittenSinceLastUpdate.toDouble()) / secondsSinceLastUpdate
        lastDownloadSpeedUpdate = newDownloadSpeedUpdate
        bytesWrittenByOperation = mutableMapOf()
        AppBus.get().post(Event.ChangeBytesPerSecond(bytesPerSecond))
    }

    override fun operationDidWriteBytes(operation: FileDownloadOperation, bytes: Int) {
        val newBytes = (bytesWrittenByOperation[operation] ?: 0) + bytes
        bytesWrittenByOperation[operation] = newBytes
        val currentUpdateTime = System.currentTimeMillis()
        // The rate is recomputed at most about once a second, and only when a write is reported.
        if ((currentUpdateTime - lastDownloadSpeedUpdate) > downloadSpeedUpdateInterval) {
            updateDownloadSpeed()
        }
    }

    // Worker thread that takes operations from the shared queue and runs them one at a time
    class DownloadQueueConsumer : Thread() {

        override fun run() {
            // Holds the worker until an attached debugger is ready, so breakpoints inside
            // operations are hit.
            if (Debug.isDebuggerConnected()) {
                Debug.waitForDebugger()
            }
            do {
                // Blocks until an operation is available; the loop never exits, so each worker
                // lives as long as the process.
                val operation = queue.take()
                try {
                    operation.run()
                } catch (e: Exception) {
                    Log.e("FileDownloadTask", "Failed to download file.", e)
                    // Records the failure and still fires the completion listener, so listeners
                    // learn of errors through operation.error.
                    operation.error = e
                    operation.invokeCompletionListener()
                }
            } while (true)
        }
    }
}
