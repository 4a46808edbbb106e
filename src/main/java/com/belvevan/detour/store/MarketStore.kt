package com.belvevan.detour.store

import android.os.Handler
import android.os.Looper
import android.util.Log

import com.belvevan.detour.apiclient.models.Market
import com.belvevan.detour.apiclient.models.MediaAsset
import com.belvevan.detour.apiclient.models.PromotionType
import com.belvevan.detour.apiclient.models.TourCollection
import com.belvevan.detour.apiclient.models.TourMetadata
import com.belvevan.detour.apiclient.support.APIManager
import com.belvevan.detour.iab.ProductStore
import com.belvevan.detour.model.RealmManager

import io.realm.Case
import io.realm.Realm
import io.realm.RealmResults

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

object MarketStore {
    private const val TAG = "MarketStore"

    // region loading

    /**
     * Loads all markets from the API and saves them into the local database
     */
    fun loadMarkets(completion: ((Throwable?) -> Unit)?) {
        APIManager.getMarketService()?.getMarkets()?.enqueue(object : Callback<List<Market>> {
            override fun onResponse(call: Call<List<Market>>?, response: Response<List<Market>>?) {
                val markets = response?.body()
                if (response?.isSuccessful == true && markets != null) {
                    saveMarketsToRealm(markets) { error ->
                        completion?.invoke(error)
                    }
                } else {
                    // A successful status with an empty body is also treated as an invalid
                    // response.
                    val error = StoreError.createInvalidResponse(response)
                    Log.e(TAG, error.message, error)
                    completion?.invoke(error)
                }
            }

            override fun onFailure(call: Call<List<Market>>?, t: Throwable?) {
                val error = StoreError.HTTPClientException("Failed loading markets", t)
                Log.e(TAG, error.message, error)
                completion?.invoke(error)
            }
        })
    }

    /**
     * Loads a market by slug/marketId from the API, then loads its tours and collections
     * and saves the market into the Realm database
     */
    fun loadMarket(marketIdOrSlug: String, completion: ((Throwable?) -> Unit)? = null) {
        APIManager.getMarketService()?.getMarket(marketIdOrSlug)?.enqueue(object : Callback<Market> {
            override fun onResponse(call: Call<Market>?, response: Response<Market>?) {
                val market = response?.body()
                if (response?.isSuccessful == true && market != null) {
                    // cache tours in this market
                    TourStore.loadToursInMarket(market) { loadToursError ->
                        val loadToursErrorVal = loadToursError
                        if (loadToursErrorVal != null) {
                            completion?.invoke(loadToursErrorVal)
                            return@loadToursInMarket
                        }
                        Log.d(TAG, "Finished loading tours for market ${market.name}")

                        // cache collections in this market
                        TourCollectionStore.loadCollectionsForMarket(market) {loadCollectionsError ->
                            val loadCollectionsErrorVal = loadCollectionsError
                            if (loadCollectionsErrorVal != null) {
                                completion?.invoke(loadCollectionsErrorVal)
                                return@loadCollectionsForMarket
                            }
                            Log.d(TAG, "Finished loading collections for market ${market.name}")

                            // Products are refreshed after the completion runs, even when the save
                            // failed.
                            saveSingleMarketToRealm(market) { saveError ->
                                completion?.invoke(saveError)

                                // Refresh products once the market is saved
                                ProductStore.refreshProducts()
                            }

                        }
                    }
                } else {
                    val error = StoreError.createInvalidResponse(response)
                    Log.e(TAG, error.message, error)
                    completion?.invoke(error)
                }
            }

            override fun onFailure(call: Call<Market>?, t: Throwable?) {
                val error = StoreError.HTTPClientException(
                    message = "Failed to load market $marketIdOrSlug",
                    cause = t
                )
                Log.e(TAG, error.message, error)
                completion?.invoke(error)
            }
        })
    }

    /**
     * Saves the given markets to the Realm database
     */
    internal fun saveMarketsToRealm(markets: List<Market>, completion: ((Throwable?) -> Unit)?) {
        val realm = Realm.getDefaultInstance()
        // The Realm instance stays open until one of the callbacks fires, and both of them close
        // it.
        realm.executeTransactionAsync({ transactionRealm ->
            val realmResults: RealmResults<Market> = transactionRealm.where(Market::class.java).findAll()
            val allMarkets: Map<String, Market> = realmResults.associateBy { result -> result.id }
            // Starts as every stored market keyed by id; ids in the fetched list are removed
            // below, so what is left gets deleted. An empty list therefore deletes every stored
            // market, and a duplicate id is just removed twice and saved twice.
            val marketsToDelete = allMarkets.toMutableMap()

            for (market in markets) {
                // Remove newly fetched markets from the delete list
                marketsToDelete.remove(market.id)

                // Save markets
                saveSingleMarketInRealmTransaction(market, transactionRealm)
            }

            // Delete older markets that are no longer available
            for (obsoleteMarket in marketsToDelete.values) {
                obsoleteMarket.deleteFromRealm()
            }
        }, {
            // The completion runs before the change event, which is posted to the main thread and
            // so arrives later.
            realm.close()
            completion?.invoke(null)
            postNotification(MarketStoreEvent.MarketsChanged())
        }) { error ->
            realm.close()
            val realmError = StoreError.RealmException("Error saving markets", error)
            Log.e(TAG, realmError.message, realmError)
            completion?.invoke(realmError)
        }
    }

    /**
     * Saves the given market to the Realm database
     */
    internal fun saveSingleMarketToRealm(market: Market, completion: ((Throwable?) -> Unit)?) {
        val realm = Realm.getDefaultInstance()
        realm.executeTransactionAsync({ transactionRealm ->
            saveSingleMarketInRealmTransaction(market, transactionRealm)
        }, {
            realm.close()
            completion?.invoke(null)
            postNotification(MarketStoreEvent.MarketChanged(market.id))
        }) { error ->
            realm.close()
            val realmError = StoreError.RealmException("Error saving market ${market.name}", error)
            Log.e(TAG, realmError.message, realmError)
            completion?.invoke(realmError)
        }
    }

    /**
     * Saves a single market to Realm within the given transaction
     */
    internal fun saveSingleMarketInRealmTransaction(market: Market, realm: Realm) {
        val marketId = market.id
        // The hero image URL is derived on every save from the hero image asset, and becomes null
        // when there is none.
        market.heroImageUrlRaw = MediaAsset.assetForUsage(
            market.mediaAssets, MediaAsset.Usage.HERO, MediaAsset.AssetType.IMAGE
        )?.url

        val tourIds = realm.where(TourMetadata::class.java)
            .equalTo("market.id", marketId)
            .findAll()

        val collectionIds = realm.where(TourCollection::class.java)
            .equalTo("market.id", marketId)
            .findAll()

        // The market's tour and collection lists are rebuilt from what is already stored under
        // this market id, so tours and collections must be saved before the market or they will be
        // missing from these lists.
        market.tours.clear()
        market.tours.addAll(tourIds)

        market.collections.clear()
        market.collections.addAll(collectionIds)

        realm.insertOrUpdate(market)
    }

    // endregion

    // region querying

    /**
     * Returns all markets saved in the local database
     */
    fun allMarkets(): List<Market> = RealmManager.getRealm()
        .where(Market::class.java)
        .findAll()

    /**
     * Returns all published markets saved in the local database
     */
    fun allPublishedMarkets(): List<Market> =
        RealmManager.getRealm()
            .where(Market::class.java)
            .equalTo("isPublished", true)
            .findAll()


    /**
     * Returns all published markets that are at least promoted
     */
    fun allVisibleMarkets(): List<Market> =
        RealmManager.getRealm()
            .where(Market::class.java)
            .equalTo("isPublished", true)
            .findAll()
            .filter {
                // The filter runs in memory, so this returns a plain list rather than live Realm
                // results; it keeps markets at or above PROMOTED in PromotionType's ordering.
                it.promotionType >= PromotionType.PROMOTED
            }

    /**
     * Finds a single market by marketId
     */
    fun findMarket(marketId: String): Market? {
        // Returns null when no stored market has this id.
        return RealmManager.getRealm()
                .where(Market::class.java)
                .equalTo("id", marketId)
                .findFirst()
    }

    /**
     * Searches for Markets that contain a given search term and are visible to the user.
     * It searches for:
     * - The name of the market
     */
    fun searchMarkets(query: String): List<Market> {
        // The name match ignores case. Unlike allVisibleMarkets, this does not check isPublished,
        // and it keeps markets at or above UNPROMOTED.
        return RealmManager.getRealm()
                .where(Market::class.java)
                .contains("name", query, Case.INSENSITIVE)
                .findAll()
                .filter {
                    it.promotionType >= PromotionType.UNPROMOTED
                }
    }

    // endregion

    /**
     * The base class for all events that can be sent from the MarketStore.
     */
    sealed class MarketStoreEvent {

        /**
         * An event signaling that markets have changed their state in the Realm.
         */
        class MarketsChanged : MarketStoreEvent()

        /**
         * An event signaling that a single market has changed its state in the Realm.
         */
        class MarketChanged : MarketStoreEvent {
            val marketId: String

            constructor(marketId: String) : super() {
                this.marketId = marketId
            }
        }
    }

    /**
     * Internally posts a given notification to the StoreBus on the main thread.
     */
    internal fun postNotification(event: MarketStoreEvent) {
        // Posting through the main looper delivers every event on the main thread, whichever
        // thread called this.
        Handler(Looper.getMainLooper()).post { StoreBus.get().post(event) }
    }
}
