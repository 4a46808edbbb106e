package com.belvevan.detour.store

import android.os.Handler
import android.os.Looper
import android.util.Log

import com.belvevan.detour.apiclient.models.TourMetadata
import com.belvevan.detour.apiclient.models.TourPlayState
import com.belvevan.detour.apiclient.services.createUpdateParams
import com.belvevan.detour.apiclient.support.APIManager
import com.belvevan.detour.apiclient.support.SerialQueue
import com.belvevan.detour.model.RealmManager
import com.belvevan.engine.Timer
import com.squareup.otto.Produce

import io.realm.Realm

import java.io.IOException
import java.util.Date
import java.util.concurrent.Callable
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

object TourPlayStateStore {
    internal const val TAG = "TourPlayStateStore"

    private const val maximumRetryCount = 10
    private const val syncRetryInterval = 5.0

    private val serialQueue: SerialQueue
    private var timer: Timer? = null
    internal val executor: ExecutorService

    data class TourPlayStateChanged(val tourId: String)

    class TourPlayStatesLoaded

    init {
        serialQueue = SerialQueue()
        serialQueue.start()
        executor = Executors.newSingleThreadExecutor()
        StoreBus.get().register(this)
    }

    fun loadPlayStatesWithCompletion(completion: ((Exception?) -> Unit)?) {
        val call = APIManager.getUserService()?.getTourPlayStates()

        call?.enqueue(object : Callback<List<TourPlayState>> {
            override fun onResponse(call: Call<List<TourPlayState>>?, response: Response<List<TourPlayState>>?) {
                val visits = response?.body()
                if (response != null && response.isSuccessful && visits != null) {
                    // The caller's completion fires only after the Realm write finishes or fails,
                    // not when the response arrives.
                    saveTourPlayStatesToRealm(visits, { completion?.invoke(it) })
                } else {
                    val error = StoreError.createInvalidResponse(response)
                    Log.e(TAG, error.message, error)
                    completion?.invoke(error)
                }
            }

            override fun onFailure(call: Call<List<TourPlayState>>?, t: Throwable?) {
                val error = StoreError.HTTPClientException("Failed to load TourPlayStates", t)
                Log.e(TAG, error.message, error)
                completion?.invoke(error)
            }

        })
    }

    internal fun saveTourPlayStatesToRealm(tourPlayStates: List<TourPlayState>, completion: ((Exception?) -> Unit)?) {
        val transaction = Realm.Transaction { realm ->
            tourPlayStates.forEach { tourPlayState ->
                val id = tourPlayState.tourId
                val tourMetadata = realm.where(TourMetadata::class.java).equalTo("id", id).findFirst()
                // Play states for tours with no local TourMetadata are dropped and never stored.
                tourMetadata?.let {
                    tourMetadata.playState = realm.copyToRealmOrUpdate(tourPlayState)
                    realm.insertOrUpdate(tourMetadata)
                }
            }
        }

        RealmManager.getRealm().executeTransactionAsync(transaction, Realm.Transaction.OnSuccess {
            completion?.invoke(null)
            postNotification(TourPlayStatesLoaded())

        }, Realm.Transaction.OnError { error ->
            val realmError = StoreError.RealmException("Failed to save TourPlayStates", error)
            Log.e(TAG, realmError.message, realmError)
            completion?.invoke(realmError)
        })
    }

    fun removeAllTourPlayStates() {
        val transaction = Realm.Transaction { realm ->
            val allTourPlayStates = realm.where(TourPlayState::class.java).findAll()
            allTourPlayStates.deleteAllFromRealm()
        }

        // No completion and no bus event; failures here go unreported.
        RealmManager.getRealm().executeTransactionAsync(transaction)
    }

    fun setStartedAt(startTime: Date, tourId: String) {
        Log.d(TAG, "Setting started at for tour $tourId")
        createPlayStateIfNeeded(tourId)?.let {
            Log.d(TAG, "PlayState created")
            val transaction = Realm.Transaction { realm ->
                val playStateInRealm = realm.where(TourPlayState::class.java).equalTo("tourId", tourId).findFirst()
                playStateInRealm?.let {
                    playStateInRealm.startedAt = startTime
                    playStateInRealm.isDirty = true
                    realm.copyToRealmOrUpdate(playStateInRealm)
                }
            }

            RealmManager.getRealm().executeTransactionAsync(transaction, Realm.Transaction.OnSuccess {
                postNotification(TourPlayStateChanged(tourId))
                Log.d(TAG, "Play state modification succeeded")
                synchronize()

            }, Realm.Transaction.OnError { error ->
                val realmError = StoreError.RealmException("Failed modifying playState: $tourId", error)
                Log.e(TAG, realmError.message, realmError)
            })
        }
    }

    fun setComplete(complete: Boolean, tourId: String) {
        Log.d(TAG, "Setting tour $tourId as complete = $complete")
        createPlayStateIfNeeded(tourId)?.let {
            val transaction = Realm.Transaction { realm ->
                val playStateInRealm = realm.where(TourPlayState::class.java).equalTo("tourId", tourId).findFirst()
                playStateInRealm?.let {
                    playStateInRealm.isComplete = complete

                    // A tour marked incomplete loses its start time, so it reads as not started.
                    if (!complete) {
                        playStateInRealm.startedAt = null
                    }

                    playStateInRealm.isDirty = true
                    realm.copyToRealmOrUpdate(playStateInRealm)
                }
            }

            RealmManager.getRealm().executeTransactionAsync(transaction, Realm.Transaction.OnSuccess {
                postNotification(TourPlayStateChanged(tourId))
                Log.d(TAG, "Play state completion modification succeeded")
                synchronize()

            }, Realm.Transaction.OnError { error ->
                val realmError = StoreError.RealmException("Failed changing isCompleted for $tourId", error)
                Log.e(TAG, realmError.message, realmError)
            })
        }
    }

    private fun createPlayStateIfNeeded(tourId: String): TourPlayState? {
        val tourMetadata = TourStore.tourForIdentifier(tourId)

        tourMetadata?.let {
            Log.d(TAG, "Found tour for $tourId")
            val existingTourPlayState = tourMetadata.playState

            var playState = existingTourPlayState

            if (existingTourPlayState == null) {
                playState = TourPlayState(tourId)
            }

            // Synchronous on purpose, so the row exists before the caller's async transaction
            // looks it up by tourId. Linked to the tour, so the next call finds it and keeps it.
            val transaction = Realm.Transaction { realm -> tourMetadata.playState = realm.copyToRealmOrUpdate(playState) }
            RealmManager.getRealm().executeTransaction(transaction)

            return playState
        }

        // With no local tour, callers skip their update and no sync is triggered.
        return null
    }

    internal fun synchronize(retryCount: Int = 0) {
        // At most one task runs and one waits. Since each SyncTask reads every dirty play state
        // when it starts, the waiting task already covers this change, so a third is never queued.
        if (serialQueue.getQueueSize() > 1) {
            Log.d(TAG, "Sync task already enqueued")
            return
        }

        Log.d(TAG, "Will enqueue next Sync Task")

        serialQueue.enqueueTask {
            // Blocking on get() keeps the serial queue busy until the sync finishes, so two syncs
            // never overlap and the size check above stays meaningful.
            val futureTask = executor.submit(SyncTask(retryCount))
            val task = futureTask.get()
            syncTaskDidComplete(task)
        }
    }

    internal fun syncTaskDidComplete(task: TourPlayStateStore.SyncTask) {
        // Retries stop once retryCount exceeds maximumRetryCount. With a start of 0, runs 0
        // through 11 happen, which is 12 attempts in all.
        if (task.errorCount == 0 || task.retryCount > TourPlayStateStore.maximumRetryCount) {
            Log.d(TAG, "Synchronization completed successfully")
            return
        }

        val newRetryCount = task.retryCount + 1

        // Only one retry may be pending. A newer failure replaces the earlier timer.
        timer?.invalidate()

        timer = Timer(Runnable { synchronize(newRetryCount) })
        timer?.runDelayed(syncRetryInterval)
    }

    internal class SyncTask(val retryCount: Int) : Callable<SyncTask> {
        var realm: Realm? = null
        var playStates: List<TourPlayState> = emptyList()
        var errorCount = 0
            private set


        override fun call(): SyncTask {
            val task = this
            val currentThread = Thread.currentThread()

            Log.d(TAG, "Starting to run sync task on ${currentThread.name}")

            // Realm instances are bound to their thread, so the executor thread opens its own. It
            // is closed once the last play state is processed, before call() returns.
            realm = Realm.getDefaultInstance()

            val dirtyTourPlayStates = realm?.where(TourPlayState::class.java)?.equalTo("isDirty", true)?.findAll()
                    ?: emptyList<TourPlayState>()

            task.playStates = dirtyTourPlayStates

            task.processNext(task.playStates, { realm?.close() })

            return task
        }

        /**
         * Each put is synchronous and calls its completion before returning. The recursion
         * therefore finishes inside call(), one level deep per dirty play state.
         */
        private fun processNext(playStates: List<TourPlayState>, completion: (() -> Unit)) {
            val mutablePlayStates = playStates.toMutableList()

            if (mutablePlayStates.isEmpty()) {
                completion.invoke()
                return
            }

            val playState = mutablePlayStates.removeAt(0)

            put(playState, {
                processNext(mutablePlayStates, completion)
            })
        }

        private fun put(playState: TourPlayState, completion: (() -> Unit)) {
            val params = createUpdateParams(playState)
            val call = APIManager.getUserService()?.updateTourPlayState(tourId = playState.tourId, params = params)

            try {
                val response = call?.execute()
                val playStateFromServer = response?.body()

                if (response != null && response.isSuccessful && playStateFromServer != null) {
                    // The server's copy replaces the local one and is marked clean. A failed put
                    // leaves the local row dirty for the next sync.
                    realm?.executeTransaction { r ->
                        playStateFromServer.isDirty = false

                        Log.d(TAG, "Will save ${playStateFromServer.startedAt} instead of ${playState.startedAt}")

                        r.copyToRealmOrUpdate(playStateFromServer)
                    }

                } else {
                    val error = StoreError.createInvalidResponse(response)
                    Log.e(TAG, error.message, error)
                    errorCount++
                }

            } catch (e: IOException) {
                errorCount++
            } finally {
                // Runs on success and on failure, so one failed play state does not stop the
                // others from being sent.
                completion.invoke()
            }
        }
    }

    private fun postNotification(event: Any) {
        // Post bus events on the main thread
        Handler(Looper.getMainLooper()).post({ StoreBus.get().post(event) })
    }

    /**
     * Otto calls this when a subscriber registers, so new subscribers get a TourPlayStatesLoaded
     * at once. It works because init registers this object on the bus.
     */
    @Produce fun produceTourPlayStatesChanged(): TourPlayStatesLoaded = TourPlayStatesLoaded()
}
