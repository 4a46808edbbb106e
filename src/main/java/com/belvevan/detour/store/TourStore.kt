/*
 * Fetches tours, search results and single tour revisions through the API tour service and merges
 * them into Realm with async write transactions. Each load method enqueues a Retrofit call,
 * rejects null or unsuccessful responses and null bodies, then hands valid data to a private save
 * method. The save methods keep stored revision contents and delete stored records that the
 * response no longer contains. After a successful save, the completion runs and, except after a
 * search, an event goes through the shared main-thread handler to StoreBus. Media file cleanup
 * also goes through that handler or runs in the success callback, so it happens after the write
 * code.
 */
package com.belvevan.detour.store

import android.os.Handler
import android.os.Looper
import android.util.Log
import com.belvevan.detour.apiclient.models.Market
import com.belvevan.detour.apiclient.models.Ownership
import com.belvevan.detour.apiclient.models.TourMetadata
import com.belvevan.detour.apiclient.models.TourRevision
import com.belvevan.detour.apiclient.support.APIManager
import com.belvevan.detour.core.SettingsController
import com.belvevan.detour.download.DownloadManager
import com.belvevan.detour.download.MediaFileManager
import com.belvevan.detour.model.RealmManager
import io.realm.Realm
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Singleton whose only state is the log tag and the main-thread handler; every read goes to Realm
 * through RealmManager.
 */
object TourStore {

    // Log tag
    private val TAG: String = TourStore::class.java.simpleName

    // Main-thread handler
    private val handler = Handler(Looper.getMainLooper())

    // Events that the store posts
    sealed class TourStoreEvent {
        // Carries the tours just saved: the whole response list after a market load, or a
        // one-element list after a single tour load.
        data class ObjectsChanged(val tours: List<TourMetadata>): TourStoreEvent()
        // Posted only after saveTourRevision commits, with the id of the stored revision.
        data class DidStoreRevision(val revisionId: String): TourStoreEvent()
    }

    fun allTours(): List<TourMetadata> = RealmManager.get().findObjects(TourMetadata::class.java).toList()

    fun tourForIdentifier(tourMetadataId: String): TourMetadata? {
        return RealmManager.get().findObject(TourMetadata::class.java, "id", tourMetadataId)
    }

    fun tourRevisionForIdentifier(revisionId: String): TourRevision? {
        return RealmManager.get().findObject(TourRevision::class.java, "id", revisionId)
    }

    fun toursForOwnerships(ownerships: List<Ownership>): List<TourMetadata> {
        // Ownership skus are matched against tour ids here, unlike tourForProductIdentifier, which
        // matches mobileProductId.
        val productIdentifiers: Array<String> = ownerships.map { it.sku }.toTypedArray()
        // With no ownerships there is nothing to match, so the Realm query is skipped entirely.
        if(productIdentifiers.isEmpty()) {
            return emptyList()
        }
        val tours = RealmManager.getRealm().where(TourMetadata::class.java).
                `in`("id", productIdentifiers).
                findAll()

        // Tours with venues are left out unless they are enabled or every ownership is decentral
        val ownedTours = if (SettingsController.areToursWithVenuesEnabled || ownerships.all { it.ownershipType == Ownership.OwnershipType.DECENTRAL }) {
            tours
        } else {
            // Example: with the venues setting off and ownerships of types DECENTRAL and another
            // type, not all are decentral, so tours that have venues are dropped.
            tours.filter { it.venues.isEmpty() }
        }
        return ownedTours
    }

    /**
     * Returns the first match if several tours share the product id, or null if none does.
     */
    fun tourForProductIdentifier(productIdentifier:String): TourMetadata? {
        return RealmManager.getRealm()
                .where(TourMetadata::class.java)
                .equalTo("mobileProductId", productIdentifier)
                .findFirst()
    }

    /**
     * If getTourService returns null, no call is enqueued and the completion is never invoked.
     */
    fun loadToursInMarket(market: Market, completion: ((Throwable?) -> Unit)? = null) {
        val call = APIManager.getTourService()?.getTours(
                marketId = market.id
        )
        call?.enqueue(object: Callback<List<TourMetadata>> {
            override fun onResponse(call: Call<List<TourMetadata>>?, response: Response<List<TourMetadata>>?) {
                // A successful response with a null body is treated as invalid, the same as an
                // HTTP error.
                val tours = response?.body()
                // Check if we have a valid response
                if(response == null || !response.isSuccessful || tours == null) {
                    // This one failed
                    val error = StoreError.createInvalidResponse(response)
                    Log.e(TAG, error.message, error)
                    completion?.invoke(error)
                    return
                }
                // Valid request, now save this stuff
                saveMarketTours(tours, market) { completion?.invoke(it) }
            }

            override fun onFailure(call: Call<List<TourMetadata>>?, t: Throwable?) {
                // Transport failures such as timeouts arrive here rather than in onResponse,
                // wrapped with the cause.
                val error = StoreError.HTTPClientException("Failed to load Tours in Market", t)
                Log.e(TAG, error.message, error)
                completion?.invoke(error)
            }
        })
    }

    /**
     * Accepts either a tour id or a slug; the stored tour is merged by the id the server returns.
     */
    fun loadTour(tourIdOrSlug: String, completion: ((Throwable?) -> Unit)? = null) {
        val call = APIManager.getTourService()?.getTour(tourIdOrSlug = tourIdOrSlug)
        call?.enqueue(object: Callback<TourMetadata?> {
            override fun onResponse(call: Call<TourMetadata?>?, response: Response<TourMetadata?>?) {
                val tour = response?.body()
                // Check if we have a valid response
                if(response == null || !response.isSuccessful || tour == null) {
                    // This one failed
                    val error = StoreError.createInvalidResponse(response)
                    Log.e(TAG, error.message, error)
                    completion?.invoke(error)
                    return
                }
                // Valid request, now save this stuff
                saveSingleTour(tour) { completion?.invoke(it) }
            }

            override fun onFailure(call: Call<TourMetadata?>?, t: Throwable?) {
                val error = StoreError.HTTPClientException("Failed to load Tour " + tourIdOrSlug, t)
                Log.e(TAG, error.message, error)
                completion?.invoke(error)
            }
        })
    }

    /**
     * Results are stored, but the completion receives the response list itself. Tours with venues
     * are filtered out unless the setting enables them. No ObjectsChanged event is posted for a
     * search.
     */
    fun searchTours(query: String, completion: ((List<TourMetadata>, Throwable?) -> Unit)?) {
        val call = APIManager.getTourService()?.getTours(
                promotionType = "searchable",
                search = query
        )
        call?.enqueue(object: Callback<List<TourMetadata>> {
            override fun onResponse(call: Call<List<TourMetadata>>?, response: Response<List<TourMetadata>>?) {
                val tours = response?.body()
                // Check if we have a valid response
                if(response == null || !response.isSuccessful || tours == null) {
                    // This one failed
                    val error = StoreError.createInvalidResponse(response)
                    Log.e(TAG, error.message, error)
                    completion?.invoke(emptyList(), error)
                    return
                }
                // Valid request, now save this stuff
                saveTours(tours) {
                    // The save error, if any, is passed along with the tours, so callers still get
                    // results when storing fails.
                    if(SettingsController.areToursWithVenuesEnabled) {
                        completion?.invoke(tours, it)
                    } else {
                        completion?.invoke(tours.filter { it.venues.isEmpty() }, it)
                    }
                }
            }

            override fun onFailure(call: Call<List<TourMetadata>>?, t: Throwable?) {
                val error = StoreError.HTTPClientException("Failed to search for tours", t)
                Log.e(TAG, error.message, error)
                // Failures report an empty list so callers never need a null check on the tours.
                completion?.invoke(emptyList(), error)
            }
        })
    }


    /**
     * Replaces the market's stored tour set with the response. Example: if A, B and C are stored
     * for the market and the response holds A and C, B is deleted. An empty response deletes every
     * tour in the market.
     */
    private fun saveMarketTours(tours: List<TourMetadata>, market: Market, completion: ((Throwable?) -> Unit)?) {
        RealmManager.getRealm().executeTransactionAsync({
            realm ->
                tours.forEach { tour ->
                    tour.market = market
                    saveSingleTourWhileInsideTransaction(tour, realm)
                }
                deleteToursInMarket(market, tours, realm)
        }, {
            // The completion runs before the event is posted, so a caller sees the save finish
            // before subscribers are notified.
            completion?.invoke(null)
            postNotification(TourStoreEvent.ObjectsChanged(tours))
        }) {
            val error = StoreError.RealmException("Failed to save tours", it)
            Log.e(TAG, error.message, error)
            completion?.invoke(error)
        }
    }

    /**
     * Unlike the other save methods, this one posts no ObjectsChanged event.
     */
    private fun saveTours(tours: List<TourMetadata>, completion: ((Throwable?) -> Unit)?) {
        RealmManager.getRealm().executeTransactionAsync({
            realm ->
                saveToursWhileInsideTransaction(tours, realm)
        }, {
            completion?.invoke(null)
        }) {
            val error = StoreError.RealmException("Failed to save tours", it)
            Log.e(TAG, error.message, error)
            completion?.invoke(error)
        }
    }

    private fun saveSingleTour(tour: TourMetadata, completion: ((Throwable?) -> Unit)?) {
        RealmManager.getRealm().executeTransactionAsync({
            realm ->
                saveSingleTourWhileInsideTransaction(tour, realm)
        }, {
            completion?.invoke(null)
            postNotification(TourStoreEvent.ObjectsChanged(listOf(tour)))
        }) {
            val error = StoreError.RealmException("Failed to save single tour", it)
            Log.e(TAG, error.message, error)
            completion?.invoke(error)
        }
    }

    /**
     * Must run inside an open write transaction on the given realm; it writes nothing on its own.
     */
    fun saveToursWhileInsideTransaction(tours: List<TourMetadata>, realm: Realm) {
        tours.forEach { tour ->
            saveSingleTourWhileInsideTransaction(tour, realm)
        }
    }

    /**
     * Merges one incoming tour with any stored copy. Revisions the response drops are deleted, and
     * the stored contents of revisions it keeps are preserved.
     */
    fun saveSingleTourWhileInsideTransaction(tour: TourMetadata, realm: Realm) {
        val existingTourMetadata = realm.where(TourMetadata::class.java)
                .equalTo("id", tour.id)
                .findFirst()
        val existingRevisions = existingTourMetadata?.revisions?.toList() ?: emptyList()
        val existingRevisionsById = existingRevisions.associateBy { it.id }
        val usedRevisionIdentifiers = mutableListOf<String>()

        tour.revisions.forEach { revision ->
            revision.metadata = tour
            revision.defaultSceneAnalysis?.revisionId = revision.id
            val existingRevision = existingRevisionsById[revision.id]
            val existingRevisionContents = existingRevision?.contents
            // Example: stored revision r1 has downloaded contents and incoming r1 has none, so the
            // stored contents are carried over and not replaced by null.
            if(existingRevisionContents != null && revision.contents == null) {
                // Copy existing contents so we don't delete stuff
                revision.contents = existingRevisionContents
            }
            usedRevisionIdentifiers.add(revision.id)
        }

        // Can be inserted or updated
        if(existingTourMetadata != null) {
            // Update a detached copy of the stored tour with the incoming data
            val existingTourCopy = realm.copyFromRealm(existingTourMetadata)
            existingTourCopy.updateWithTour(tour)
            realm.copyToRealmOrUpdate(existingTourCopy)
        } else {
            realm.copyToRealmOrUpdate(tour)
        }

        // Example: stored revisions r1, r2 and r3 with incoming r2 and r4 leave r1 and r3 as
        // orphans.
        val orphanedRevisionIdentifiers = existingRevisions.map { it.id }.minus(usedRevisionIdentifiers)
        if(orphanedRevisionIdentifiers.isNotEmpty()) {
            // Reset the download jobs of orphaned revisions before deleting them
            val orphanedRevisions = realm.where(TourRevision::class.java)
                    .`in`("id", orphanedRevisionIdentifiers.toTypedArray())
                    .findAll()
            orphanedRevisions.forEach { orphanedRevision ->
                val downloadJob = DownloadManager
                        .downloadJobForTourRevision(orphanedRevision, doNotCreate = true)
                downloadJob?.reset()
            }
            // Jobs are reset before this delete because Realm objects can no longer be read once
            // they are deleted.
            orphanedRevisions.deleteAllFromRealm()
        }
    }

    private fun deleteToursInMarket(
            market: Market,
            excludingTours: List<TourMetadata>,
            realm: Realm
    ) {
        // These are the tours to keep; all other tours linked to the market are removed.
        val tourIdentifiers: Array<String> = excludingTours.map { it.id }.toTypedArray()

        val query = realm.where(TourMetadata::class.java).equalTo("market.id", market.id)
        // With an empty list the exclusion clause is skipped, so the query matches every tour in
        // the market.
        if(tourIdentifiers.isNotEmpty()) {
            query.beginGroup().not().`in`("id", tourIdentifiers).endGroup()
        }
        val tours = query.findAll()

        // Collect all IDs of revisions that contain contents that have to be removed
        val orphanRevisions = mutableListOf<TourRevision>()
        tours.forEach { tour ->
            orphanRevisions.addAll(tour.revisions)
        }
        // Revision ids are collected before the delete, because the deleted tours and their lists
        // can't be read afterwards.
        val contentsIdentifiers = orphanRevisions.filter { it.hasContents }.map { it.id }

        tours.deleteAllFromRealm()

        // Delete the files outside the transaction
        handler.post {
            contentsIdentifiers.forEach { revisionId ->
                val revision = tourRevisionForIdentifier(revisionId)
                if(revision != null) {
                    MediaFileManager.removeFilesForTourRevision(revision)
                }
            }
        }
    }

    /**
     * Requires the revision to be stored already with its metadata link, because the endpoint
     * needs the tour id. Returns the call so the caller can cancel it, or null when the id is
     * unknown or the service is unavailable.
     */
    fun loadTourRevisionWithIdentifier(
            identifier: String,
            completion: ((StoreError?) -> Unit)?): Call<TourRevision>? {
        val tourRevision: TourRevision? = tourRevisionForIdentifier(identifier)
        val tourMetadata: TourMetadata? = tourRevision?.metadata
        if(tourRevision == null || tourMetadata == null) {
            val error = StoreError.InvalidParameters("Unknown revision identifier: " + identifier)
            Log.e(TAG, error.message, error)
            // For an unknown id the completion runs synchronously, before this method returns.
            completion?.invoke(error)
            return null
        }

        val tourId = tourMetadata.id
        val call = APIManager.getTourService()?.getTourRevision(
                tourId = tourId,
                revisionId = identifier
        )
        call?.enqueue(object: Callback<TourRevision> {
            override fun onResponse(call: Call<TourRevision>?, response: Response<TourRevision>?) {
                val revision = response?.body()
                // Check if we have a valid response
                if(response == null || !response.isSuccessful || revision == null) {
                    // This one failed
                    val error = StoreError.createInvalidResponse(response)
                    Log.e(TAG, error.message, error)
                    completion?.invoke(error)
                    return
                }

                // Valid request, now save this stuff
                saveTourRevision(tourId, revision) { completion?.invoke(it) }
            }

            override fun onFailure(call: Call<TourRevision>?, t: Throwable?) {
                val error = StoreError.HTTPClientException("Error fetching revision", t)
                Log.e(TAG, error.message, error)
                completion?.invoke(error)
            }
        })

        return call
    }

    private fun saveTourRevision(
            tourId: String,
            revision: TourRevision,
            completion: ((StoreError?) -> Unit)?) {
        // The id is read once outside the transaction and used for every link and in the error
        // message.
        val revisionId = revision.id
        RealmManager.getRealm().executeTransactionAsync({
            realm: Realm ->
                val tourMetadata = realm.where(TourMetadata::class.java).
                        equalTo("id", tourId).
                        findFirst()
                // The revision is linked to the tour found in this transaction's realm; this is
                // null if the tour is not stored.
                revision.metadata = tourMetadata

                val existingRevision = realm.where(TourRevision::class.java)
                        .equalTo("id", revisionId)
                        .findFirst()
                val existingContents = existingRevision?.contents
                // As in saveSingleTourWhileInsideTransaction, contents the response leaves out are
                // kept from the stored revision.
                if(revision.contents == null && existingContents != null) {
                    revision.contents = existingContents
                }

                val contents = revision.contents
                // Stamps the revision id on the contents so it can point back to its revision.
                contents?.revisionId = revisionId
                contents?.let {
                    revision.contents = it
                }

                val defaultSceneAnalysis = revision.defaultSceneAnalysis
                defaultSceneAnalysis?.revisionId = revisionId
                // Child objects are written first, then the revision that references them.
                defaultSceneAnalysis?.let { realm.insertOrUpdate(it) }
                contents?.let { realm.insertOrUpdate(it) }
                realm.insertOrUpdate(revision)
        },{
            completion?.invoke(null)
            postNotification(TourStoreEvent.DidStoreRevision(revision.id))
            // The tour is looked up again after the commit, so media cleanup sees the new revision
            // data.
            val tourMetadata = tourForIdentifier(tourId)
            if(tourMetadata != null) {
                MediaFileManager.removeUnusedFilesForTour(tourMetadata)
            }
        }) {
            val error = StoreError.RealmException("Error saving revision " + revisionId, it)
            Log.e(TAG, error.message, error)
            completion?.invoke(error)
        }
    }

    /**
     * Posting through the main-looper handler means subscribers receive events on the main thread,
     * whatever thread calls this method.
     */
    private fun postNotification(notification: TourStoreEvent) {
        // Always post notifications on the main thread.
        handler.post {
            StoreBus.get().post(notification)
        }
    }

}
