/*
 * Gathers the product ids of every stored tour and collection and fetches their product info
 * through IabManager. The results are saved to Realm in an asynchronous transaction, and a refresh
 * event is then posted on the StoreBus from the main thread. getProduct reads a saved product back
 * by id. Failures are logged and post no event.
 */
package com.belvevan.detour.iab

import android.os.Handler
import android.os.Looper
import android.util.Log
import com.belvevan.detour.model.RealmManager
import com.belvevan.detour.store.StoreBus
import com.belvevan.detour.store.StoreError
import com.belvevan.detour.store.TourCollectionStore
import com.belvevan.detour.store.TourStore
import io.realm.Realm

object ProductStore {

  private val TAG = ProductStore::class.java.simpleName

  /**
   * Carries the ids that were requested after filtering, not the ids IabManager returned.
   */
  data class ProductStoreProductsRefreshed(val productIds: List<String>)

  /**
   * Collects the product ids of all tours and collections and fetches their product info
   */
  fun refreshProducts() {
    /**
     * A set, so an id shared by several tours or collections is fetched once.
     */
    val productIds = mutableSetOf<String>()
    TourStore.allTours().mapNotNullTo(productIds) {
      if (it.mobileProductId.isNullOrBlank()) null else it.mobileProductId
    }
    TourCollectionStore.allCollections().mapNotNullTo(productIds) {
      it.mobileProductId
    }
    fetchProducts(productIds.toList()) { ids, error ->
      if (error != null) {
        Log.e(TAG, "Failed to refresh products", error)
        return@fetchProducts
      }
      ProductStore.postNotification(ProductStoreProductsRefreshed(ids))
    }
  }

  /**
   * Get the stored product (by product id)
   */
  fun getProduct(productId: String): Product? {
    return RealmManager.get().findObject(Product::class.java, "productId", productId)
  }

  private fun fetchProducts(productIds: List<String>, completion: (List<String>, Throwable?) -> Unit) {
    // Carefully remove any empty strings or null values for product Ids
    val safeProductIds = productIds.filter { it.isNotEmpty() }
    IabManager.fetchProductInfo(safeProductIds) { products ->
      RealmManager.getRealm().executeTransactionAsync(
        Realm.Transaction {
          it.insertOrUpdate(products)
        },
        Realm.Transaction.OnSuccess {
          completion(safeProductIds, null)
        },
        Realm.Transaction.OnError {
          val error = StoreError.RealmException("Error while saving products to Realm", it)
          Log.e(TAG, error.message, error)
          // On failure the callback receives an empty id list together with the error.
          completion(listOf(), error)
        }
      )
    }
  }

  private fun postNotification(event: Any) {
    // The main-looper Handler delivers the event on the main thread, whatever thread calls this.
    Handler(Looper.getMainLooper()).post { StoreBus.get().post(event) }
  }

}
