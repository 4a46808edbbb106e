package com.belvevan.detour.store

import android.os.Handler
import android.os.Looper
import android.util.Log
import com.belvevan.detour.apiclient.models.Market
import com.belvevan.detour.apiclient.models.MediaAsset
import com.belvevan.detour.apiclient.models.TourCollection
import com.belvevan.detour.apiclient.support.APIManager
import com.belvevan.detour.model.RealmManager
import io.realm.Realm
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

object TourCollectionStore {

    private val TAG = TourCollectionStore::class.java.simpleName

    /**
     * Fetch all collections in the store
     */
    fun allCollections(): List<TourCollection> {
        return RealmManager.getRealm().where(TourCollection::class.java).findAll()
    }

    /**
     * Find collection by given id
     *
     * @param identifier Identifier of the collection
     */
    fun collectionForIdentifier(identifier: String): TourCollection? {
        return RealmManager.get().findObject(TourCollection::class.java, "id", identifier)
    }

    /**
     * Find collection by given product id
     *
     * @param productIdentifier Product Id of the collection
     */
    fun collectionForProductIdentifier(productIdentifier: String): TourCollection? {
        return RealmManager.get()
                .findObject(TourCollection::class.java, "mobileProductId", productIdentifier)
    }

    /**
     * Load single collection by given identifier
     *
     * @param identifier Identifier of the collection
     * @param completion The block to call on completion, with an optional error parameter
     */
    fun loadCollectionWithIdentifier(identifier: String, completion: ((error: Throwable?) -> Unit)?) {
        // If collectionService is null, nothing is enqueued and completion is never called.
        APIManager.collectionService?.getCollection(identifier)?.enqueue(object : Callback<TourCollection> {
            override fun onResponse(call: Call<TourCollection>?, response: Response<TourCollection>?) {
                val collection = response?.body()

                // A successful status with a null body is reported as an InvalidResponse, not
                // saved.
                if (response?.isSuccessful == true && collection != null) {
                    saveSingleCollection(collection) { throwable ->
                        completion?.invoke(throwable)
                    }
                } else {
                    val error = StoreError.createInvalidResponse(response)
                    Log.e(TAG, error.message, error)
                    completion?.invoke(error)
                }
            }

            // Reached for transport failures with no HTTP response; HTTP error statuses go to
            // onResponse instead.
            override fun onFailure(call: Call<TourCollection>?, throwable: Throwable?) {
                val error = StoreError.HTTPClientException("Failed to load TourCollection", throwable)
                Log.e(TAG, error.message, error)
                completion?.invoke(error)
            }
        })
    }

    /**
     * Load collections for given market
     *
     * @param market The market
     * @param completion The block to call on completion, with an optional error parameter
     */
    fun loadCollectionsForMarket(market: Market, completion: ((error: Throwable?) -> Unit)?) {
        // If collectionService is null, nothing is enqueued and completion is never called.
        APIManager.collectionService?.getCollections(true, market.id)?.enqueue(object : Callback<List<TourCollection>> {
            override fun onResponse(call: Call<List<TourCollection>>?, response: Response<List<TourCollection>>?) {
                val collections = response?.body()
                if (response?.isSuccessful == true && collections != null) {
                    saveMarketCollections(market, collections) { throwable ->
                        Log.d(TAG, "Loaded ${collections.size} collections for market ${market.name}")
                        completion?.invoke(throwable)
                    }
                } else {
                    val error = StoreError.createInvalidResponse(response)
                    Log.e(TAG, error.message, error)
                    completion?.invoke(error)
                }
            }

            override fun onFailure(call: Call<List<TourCollection>>?, throwable: Throwable?) {
                val error = StoreError.HTTPClientException("Failed to load Collections for market ${market.name}", throwable)
                Log.e(TAG, error.message, error)
                completion?.invoke(error)
            }
        })
    }

    /**
     * Save single collection in the store
     *
     * @param collection The collection to save
     * @param completion The block to call on completion, with an optional error parameter
     */
    private fun saveSingleCollection(collection: TourCollection, completion: ((error: Throwable?) -> Unit)?) {
        RealmManager.getRealm().executeTransactionAsync(
                Realm.Transaction { realm -> this.saveCollectionInRealmTransaction(collection, realm) },
                Realm.Transaction.OnSuccess {
                    // The event carries the fetched object passed in, not a copy read back from
                    // Realm.
                    postNotification(TourCollectionStoreObjectsChangedEvent(listOf(collection)))

                    completion?.invoke(null)
                },
                Realm.Transaction.OnError { throwable -> completion?.invoke(throwable) }
        )
    }

    /**
     * Save the collections for a given market to store.
     *
     * @param market The market of the collections
     * @param collections The collections to save
     * @param completion The block to call on completion, with an optional error parameter
     */
    private fun saveMarketCollections(market: Market, collections: List<TourCollection>, completion: ((error: Throwable?) -> Unit)?) {
        // Read before the transaction so the background block captures only a plain id.
        val marketIdentifier = market.id

        // If the market is not stored, nothing is written and OnSuccess still reports no error.
        RealmManager.getRealm().executeTransactionAsync(
                Realm.Transaction { realm ->
                    realm.where(Market::class.java).equalTo("id", marketIdentifier).findFirst()?.let {
                        // Existing collections for the market
                        val existingCollections = realm.where(TourCollection::class.java).equalTo("market.id", marketIdentifier).findAll().associateBy { it.id }.toMutableMap()
                        // The list is rebuilt from the response so its membership and order match
                        // the server.
                        it.collections.clear()
                        for (collection in collections) {
                            // Collection found: skip deletion
                            existingCollections.remove(collection.id)

                            // The back-reference lets the "market.id" query above find this
                            // collection on the next load.
                            collection.market = it

                            it.collections.add(collection)
                            saveCollectionInRealmTransaction(collection, realm)
                        }

                        // Whatever is left was stored for this market but absent from the
                        // response, so it is removed.
                        existingCollections.values.forEach { storedTourCollection ->
                            storedTourCollection.deleteFromRealm()
                        }
                    }
                },
                Realm.Transaction.OnSuccess {
                    // Completion runs before the event is delivered, because postNotification only
                    // queues it.
                    completion?.invoke(null)
                    postNotification(TourCollectionStoreObjectsChangedEvent(collections))
                },
                Realm.Transaction.OnError { error ->
                    val storeError = StoreError.RealmException("Error saving tour collections for market ${market.name}", error)
                    Log.e(TAG, storeError.message, storeError)
                    completion?.invoke(storeError)
                }
        )
    }

    private fun saveCollectionInRealmTransaction(collection: TourCollection, realm: Realm) {
        // Stored as null when no hero image asset exists.
        collection.heroImageUrl = MediaAsset.assetForUsage(
                collection.mediaAssets,
                MediaAsset.Usage.HERO,
                MediaAsset.AssetType.IMAGE
        )?.url
        // insertOrUpdate replaces the summary links but leaves the old summary objects in Realm,
        // so they are deleted first to avoid orphans.
        val oldCollection = realm.where(TourCollection::class.java).equalTo("id", collection.id).findFirst()
        oldCollection?.tourSummaries?.deleteAllFromRealm()

        realm.insertOrUpdate(collection)
    }

    /**
     * Post a notification on the message bus.
     *
     * @param event Event to post on the bus
     */
    private fun postNotification(event: Any) {
        // Subscribers always receive events on the main thread, whatever thread the callback ran
        // on.
        handler.post { StoreBus.get().post(event) }
    }

    private val handler = Handler(Looper.getMainLooper())  // Should run on the main thread

    /**
     * Event for TourCollection Store
     *
     * @param collections The collections that were saved in realm
     */
    data class TourCollectionStoreObjectsChangedEvent(val collections: List<TourCollection>)
}
