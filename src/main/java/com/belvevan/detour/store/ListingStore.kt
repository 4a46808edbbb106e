/*
 * Fetches a tour's categories, listings and action items from the tour API and mirrors them into
 * Realm, then announces each finished save on StoreBus. loadListingsForTour starts two independent
 * Retrofit calls. Each success handler passes the response body to a save method that runs an
 * asynchronous Realm transaction, and an Event is posted only after that transaction commits.
 * HTTP, response and Realm failures are logged and handed to an optional completion callback,
 * which loadListingsForTour never supplies. Separate lookup helpers read single records by id from
 * RealmManager's realm.
 */
package com.belvevan.detour.store

import android.os.Handler
import android.os.Looper
import android.util.Log
import com.belvevan.detour.apiclient.models.Category
import com.belvevan.detour.apiclient.models.Listing
import com.belvevan.detour.apiclient.models.TourActionItem
import com.belvevan.detour.apiclient.models.TourMetadata
import com.belvevan.detour.apiclient.services.TourService
import com.belvevan.detour.apiclient.support.APIManager
import com.belvevan.detour.download.ListingFileManager
import com.belvevan.detour.model.RealmManager
import io.realm.Case
import io.realm.Realm
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import java.util.Locale

object ListingStore {

    /**
     * Posted to StoreBus only after the matching Realm transaction has committed, so subscribers
     * that query Realm on receipt see the new data; tourId lets them ignore other tours.
     */
    sealed class Event {
        data class DidStoreListings(val tourId: String): Event()
        data class DidStoreActionItems(val tourId: String): Event()
    }

    private const val TAG = "ListingStore"
    /**
     * Bound to the main looper, so every bus post is queued onto the main thread whichever thread
     * calls postNotification.
     */
    private val handler = Handler(Looper.getMainLooper())

    private fun getPreferredLocaleIdentifier(): String {
        // Sends only the language part, so a default locale of fr_CA yields "fr" and the region is
        // dropped.
        return Locale.getDefault().language ?: "en"
    }

    /**
     * The two requests run concurrently with no ordering between them, so DidStoreActionItems may
     * arrive before DidStoreListings.
     */
    fun loadListingsForTour(tourId: String) {
        loadCategoriesAndListings(tourId)
        loadActionItems(tourId)
    }

    private fun loadCategoriesAndListings(tourId: String, completion: ((Exception?) -> Unit)? = null) {
        // When tourService is null the safe calls skip the request entirely and no completion or
        // event ever fires.
        APIManager.tourService?.getTourListingsAndCategories(
            tourId, locale = getPreferredLocaleIdentifier()
        )?.enqueue(object: Callback<TourService.ListingsAndCategories> {
            override fun onResponse(call: Call<TourService.ListingsAndCategories>?, response: Response<TourService.ListingsAndCategories>?) {
                val body = response?.body()
                // A non-2xx status or a missing body is treated as an invalid response rather than
                // saved.
                if (response?.isSuccessful == true && body != null) {
                    saveCategoriesAndListings(tourId, body) { e ->
                        when {
                            e != null -> {
                                Log.e(TAG, e.message, e)
                                completion?.invoke(e)
                            }
                            else -> {
                                // Completion runs first, while the event is only queued on the
                                // main handler, so it reaches the bus later.
                                completion?.invoke(null)
                                postNotification(Event.DidStoreListings(tourId))
                            }
                        }
                    }
                } else {
                    // Response itself may be null here, so the error is built from a nullable
                    // value.
                    val e = StoreError.createInvalidResponse(response)
                    Log.e(TAG, e.message, e)
                    completion?.invoke(e)
                }
            }

            override fun onFailure(call: Call<TourService.ListingsAndCategories>?, t: Throwable?) {
                // Reached for transport-level failures, where no response exists; the original
                // throwable is kept as the cause.
                val e = StoreError.HTTPClientException("Failed to load listings and categories for tour $tourId", t)
                Log.e(TAG, e.message, e)
                completion?.invoke(e)
            }
        })
    }

    private fun loadActionItems(tourId: String, completion: ((Exception?) -> Unit)? = null) {
        APIManager.tourService?.getTourActionItems(tourId)?.enqueue(object: Callback<List<TourActionItem>> {
            override fun onResponse(call: Call<List<TourActionItem>>?, response: Response<List<TourActionItem>>?) {
                val body = response?.body()
                if (response?.isSuccessful == true && body != null) {
                    // Same flow as for listings: save, then report and post DidStoreActionItems
                    // only on a clean commit.
                    saveActionItems(tourId, body) { e ->
                        when {
                            e != null -> {
                                Log.e(TAG, e.message, e)
                                completion?.invoke(e)
                            }
                            else -> {
                                completion?.invoke(null)
                                postNotification(Event.DidStoreActionItems(tourId))
                            }

                        }
                    }
                } else {
                    val e = StoreError.createInvalidResponse(response)
                    Log.e(TAG, e.message, e)
                    completion?.invoke(e)
                }
            }

            override fun onFailure(call: Call<List<TourActionItem>>?, t: Throwable?) {
                val e = StoreError.HTTPClientException("Failed to load Action Items for Tour $tourId", t)
                Log.e(TAG, e.message, e)
                completion?.invoke(e)
            }
        })
    }

    /**
     * Builds all category, listing and playlist links in memory inside the background transaction,
     * writes them, then attaches them to the stored tour and prunes records the server no longer
     * returns.
     */
    private fun saveCategoriesAndListings(tourId: String, categoriesAndListings: TourService.ListingsAndCategories, completion: ((Exception?) -> Unit)?) {
        val categories = categoriesAndListings.categories
        val listings = categoriesAndListings.listings

        // This instance belongs to the calling thread and must stay open until the async callbacks
        // run, so it is closed in both OnSuccess and OnError; the transaction body receives a
        // separate background instance.
        val realm = Realm.getDefaultInstance()
        realm.executeTransactionAsync(object : Realm.Transaction {
            override fun execute(realm: Realm) {
                // Save categories
                // Setup category identifiers and tour identifiers to tours
                val categoryTourIds = categories.map { it.tourId }.toSet().toTypedArray()
                // Categories whose tourId has no stored TourMetadata end up with a null tour.
                val tourIdsToTours: Map<String?, TourMetadata> = when {
                    categoryTourIds.isNotEmpty() -> {
                        realm.where(TourMetadata::class.java)
                                .`in`("id", categoryTourIds, Case.SENSITIVE)
                                .findAll()
                                .associateBy {
                                    it.id
                                }
                    }
                    else -> mutableMapOf()
                }

                // Kept for the later query that finds this tour's categories absent from the
                // response.
                val categoryIds = categories.map { it.id }.toSet().toTypedArray()
                val categoriesWithTours = categories.map {
                    it.tour = tourIdsToTours[it.tourId]
                    it
                }
                val categoryIdsToCategories = categoriesWithTours.associateBy { it.id }

                // Save Listing
                val listingIds = listings.map { it.id }.toTypedArray()

                // Set binding identifiers to listings
                val listingsWithCategories = listings.map {
                    // The inner it shadows the listing; category ids with no matching incoming
                    // category are silently dropped.
                    val categories = it.categoryIds.mapNotNull {  categoryIdsToCategories[it] }
                    it.categories.addAll(categories)
                    // Back-links each category to the listing so the relation can be walked in
                    // both directions.
                    it.categories.forEach { c -> c.listings.add(it) }
                    it.tour = tourIdsToTours[it.tourId]
                    it
                }
                val listingIdsToListings = listingsWithCategories.associateBy { it.id }

                // Go through listings that have children and associate with child listings
                val listingsWithChildren = listingsWithCategories.filter { it.listingType == Listing.ListingType.Playlist }
                // Children are resolved only from this same response, in playlist order; a
                // playlist id not present in the payload is skipped.
                listingsWithChildren.forEach { listing -> listing.childListings.addAll(listing.playlist.mapNotNull { id -> listingIdsToListings[id] }) }

                // insertOrUpdate replaces existing rows that have the same primary key rather than
                // duplicating them.
                realm.insertOrUpdate(categoriesWithTours)
                realm.insertOrUpdate(listingsWithCategories)

                // The tour row must already exist; when it is missing, the relinking and all
                // pruning below are skipped.
                val tour = realm.where(TourMetadata::class.java).equalTo("id", tourId).findFirst()



                tour?.let {
                    // Clearing before adding makes the tour's lists exactly match the response
                    // instead of merging with old entries.
                    tour.categories.clear()
                    tour.categories.addAll(categoriesWithTours)
                    tour.listings.clear()
                    tour.listings.addAll(listingsWithCategories)
                    realm.insertOrUpdate(tour)


                    // Find listings to delete
                    if (listingIds.isNotEmpty()) {
                        val listingsToDelete = realm.where(Listing::class.java)
                                .equalTo("tourId", tourId)
                                .not().`in`("id", listingIds).findAll()
                        listingsToDelete.forEach {
                            // Files are removed while the listing object is still valid, since
                            // deleting it from Realm invalidates it.
                            ListingFileManager.removeFilesForListing(it)
                            it.deleteFromRealm()
                        }
                    }

                    // Find categoriesToDelete
                    if (categoryIds.isNotEmpty()) {
                        val categoriesToDelete = realm.where(Category::class.java)
                                .equalTo("tourId", tourId)
                                .not().`in`("id", categoryIds).findAll()
                        // The same emptiness guard applies to categories, so zero returned
                        // categories deletes nothing.
                        categoriesToDelete.deleteAllFromRealm()
                    }
                }
            }
        }, object : Realm.Transaction.OnSuccess {
            override fun onSuccess() {
                // Completion runs after the commit, which is what lets the caller post its event
                // safely.
                realm.close()
                completion?.invoke(null)
            }
        }, object : Realm.Transaction.OnError {
            override fun onError(error: Throwable) {
                realm.close()
                val e = StoreError.RealmException("Failed to save categories and listings", error)
                Log.e(TAG, e.message, e)
                completion?.invoke(e)
            }
        })
    }

    private fun saveActionItems(tourId: String, actionItems: List<TourActionItem>, completion: ((Exception?) -> Unit)?) {
        val realm = Realm.getDefaultInstance()
        realm.executeTransactionAsync(object : Realm.Transaction {
            override fun execute(realm: Realm) {
                val tour = realm.where(TourMetadata::class.java).equalTo("id", tourId).findFirst()
                val actionItemIds = actionItems.map { it.id }.toTypedArray()
                // Stale items are captured before the clear, because afterwards the tour's list
                // holds only the new items.
                val staleItems = tour?.actionItems?.filter { it.id !in actionItemIds }
                tour?.actionItems?.clear()
                tour?.actionItems?.addAll(actionItems)
                realm.insertOrUpdate(tour)

                // With an empty response the tour's list is still emptied, but the old action item
                // records are not deleted.
                if (actionItemIds.isNotEmpty()) {
                    staleItems?.forEach { it.deleteFromRealm() }
                }
            }
        }, object : Realm.Transaction.OnSuccess {
            override fun onSuccess() {
                realm.close()
                completion?.invoke(null)
            }
        }, object : Realm.Transaction.OnError {
            override fun onError(error: Throwable) {
                realm.close()
                val e = StoreError.RealmException("Failed to update tour action items", error)
                Log.e(TAG, e.message, e)
                completion?.invoke(e)
            }
        })
    }

    /**
     * Returns a live Realm object tied to RealmManager's realm, so it is only usable on that
     * realm's thread.
     */
    fun categoryForIdentifier(categoryId: String): Category? {
        return RealmManager.getRealm().where(Category::class.java)
                .equalTo("id", categoryId)
                .findFirst()
    }

    fun listingForIdentifier(listingId: String): Listing? {
        return RealmManager.getRealm().where(Listing::class.java)
                .equalTo("id", listingId)
                .findFirst()
    }

    /**
     * Wrapped in a handler post so bus subscribers are always invoked on the main thread.
     */
    private fun postNotification(event: Event) {
        handler.post { StoreBus.get().post(event) }
    }
}
