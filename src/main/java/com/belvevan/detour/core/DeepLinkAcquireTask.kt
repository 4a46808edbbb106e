/*
 * Runs a deep-link acquisition off the main thread as a chain: create an anonymous user, load the
 * linked collection and/or tour along with the tour's published revision, then create an ownership
 * for a SKU not yet owned permanently. Each step hands control to the next through a completion
 * callback. The first error jumps straight to notifyClients, and success reaches it with null.
 * notifyClients posts a failure or success event through AppBus on the main thread, and the
 * success event carries newOwnershipSKU.
 */
package com.belvevan.detour.core

import android.content.Context
import android.os.AsyncTask
import android.os.Handler
import android.os.Looper
import android.util.Log

import com.belvevan.detour.apiclient.models.Ownership
import com.belvevan.detour.core.DeepLinkController.DeepLinkError
import com.belvevan.detour.store.OwnershipStore
import com.belvevan.detour.store.StoreError
import com.belvevan.detour.store.TourCollectionStore
import com.belvevan.detour.store.TourStore

import java.lang.ref.WeakReference

/**
 * Create an anonymous user if necessary, then acquire ownership if applicable.
 */
internal class DeepLinkAcquireTask(
  val contextRef: WeakReference<Context?>,
  val deepLink: DeepLink)
  : AsyncTask<String, Void, Unit>() {

  val TAG = DeepLinkAcquireTask::class.java.simpleName
  /**
   * Stays null unless createOwnerships succeeds in creating an ownership, in which case it holds
   * the SKU that was acquired.
   */
  private var newOwnershipSKU: String? = null

  override fun doInBackground(vararg params: String?) {
    // If the context has already been collected, nothing runs and no event is ever posted.
    contextRef.get()?.let {
      UserClient.createAnonymousUser(it) { _, error ->
        error?.let { error ->
          Log.e(TAG, "Error creating anonymous user:", error)
          notifyClients(error)
        } ?: loadCollectionOrTour { error ->
          error?.let { error ->
            Log.e(TAG, "Error loading collection or tour", error)
            notifyClients(error)
          } ?: createOwnerships { error ->
            error?.let { error ->
              Log.e(TAG, "Error creating ownership", error)
              notifyClients(error)
            } ?: notifyClients(null)
          }
        }
      }
    }
  }

  private fun notifyClients(error: Throwable?) {
    // Posting to the main looper delivers events on the main thread, whichever thread the store
    // callback ran on.
    Handler(Looper.getMainLooper()).post {
      error?.let {
        AppBus.get().post(DeepLinkController.DeepLinkDidFailEvent(error))
      } ?: kotlin.run {
        AppBus.get().post(DeepLinkController.DeepLinkDidSucceedEvent(deepLink, newOwnershipSKU))
      }
    }
  }

  /**
   * Load collection, tour, and tour revision if needed.
   */
  private fun loadCollectionOrTour(completion: ((Throwable?) -> Unit)?) {
    Log.d(TAG, "Will load Collection or Tour")

    // Expects the tour to be in TourStore by now; it looks up that tour's published revision and
    // loads it, and reports a missing tourId or revision as an error.
    fun loadRevisionForLoadedTour(error: Throwable?) {
      error?.let {
        Log.e(TAG, "Error loading tour", it)
        completion?.invoke(it)
        return
      }

      val tourIdentifier = deepLink.tourId
      if (tourIdentifier == null) {
        val error = DeepLinkError.InvalidParameters("tourIdentifier must be non-null")
        Log.e(TAG, error.message, error)
        completion?.invoke(error)
        return
      }

      val tour = TourStore.tourForIdentifier(tourIdentifier)
      val revision = tour?.publishedRevision()
      if (revision == null) {
        val error = DeepLinkError.InvalidState("No published revisions for tour ${tourIdentifier}")
        Log.e(TAG, error.message, error)
        completion?.invoke(error)
        return
      }

      TourStore.loadTourRevisionWithIdentifier(revision.id) {
        completion?.invoke(it)
      }
    }

    // After a collection loads, a missing tourId counts as success (a collection-only link), and a
    // cached tour skips straight to loading its revision.
    fun loadTourAfterCollection(error: Throwable?) {
      error?.let {
        Log.e(TAG, "Error when loading collection", it)
        completion?.invoke(it)
        return
      }

      val tourIdentifier = deepLink.tourId
      if (tourIdentifier == null) {
        completion?.invoke(null)
        return
      }

      val tour = TourStore.tourForIdentifier(tourIdentifier)
      if (tour == null) {
        TourStore.loadTour(tourIdentifier) { err ->
          loadRevisionForLoadedTour(err)
        }
      } else {
        loadRevisionForLoadedTour(null)
      }
    }

    when {
      // collectionId wins when both ids are present: the collection loads first, then the tour
      // follows through loadTourAfterCollection.
      deepLink.collectionId != null -> {
        TourCollectionStore.loadCollectionWithIdentifier(deepLink.collectionId!!) {
          loadTourAfterCollection(it)
        }
      }
      deepLink.tourId != null -> {
        TourStore.loadTour(deepLink.tourId!!) { err ->
          loadRevisionForLoadedTour(err)
        }
      }
      else -> {
        // With neither id there is nothing to load, so this reports success, and createOwnerships
        // then fails with InvalidParameters.
        completion?.invoke(null)
      }
    }
  }

  /**
   * Create ownership if applicable.
   */
  private fun createOwnerships(completion: ((Exception?) -> Unit)?) {
    val skuToLoad: String?
    val collectionId = deepLink.collectionId
    val tourId = deepLink.tourId
    val voucherCode = deepLink.voucherCode
    val attribution = deepLink.attribution

    // Don't create any ownership objects unless we actually have a non-null
    // tourIdentifier or collectionId.
    if (tourId == null && collectionId == null) {
      val error = DeepLinkError.InvalidParameters("No SKU to acquire found in $deepLink")
      Log.e(TAG, error.message, error)
      completion?.invoke(error)
      return
    } else if (collectionId != null && !OwnershipStore.hasOwnershipForSKUOfType(
        collectionId,
        Ownership.OwnershipType.PERMANENT
      )
    ) {
      skuToLoad = collectionId
    } else if (tourId != null && !OwnershipStore.hasOwnershipForSKUOfType(
        tourId,
        Ownership.OwnershipType.PERMANENT
      )
    ) {
      // Reached when there is no collection or it is already owned permanently; e.g. an owned
      // collection C and an unowned tour T acquires T.
      skuToLoad = tourId
    } else {
      // Every id present is already owned permanently, so this succeeds with newOwnershipSKU left
      // null.
      Log.d(TAG, "No ownership created, tour or collection already owned")
      completion?.invoke(null)
      return
    }

    fun createOwnershipCompletion(storeError: StoreError?) {
      if (storeError == null) {
        // Set before completion runs, so notifyClients, reached through that completion, reads the
        // acquired SKU.
        newOwnershipSKU = skuToLoad
      }
      completion?.invoke(storeError)
    }

    // A voucher code selects voucher-based creation; without one, a permanent ownership with
    // payment source NONE is created.
    if (voucherCode != null) {
      OwnershipStore.createOwnership(skuToLoad, voucherCode, attribution) { storeError ->
        createOwnershipCompletion(storeError)
      }
    } else {
      OwnershipStore.createOwnership(
        skuToLoad,
        Ownership.OwnershipType.PERMANENT,
        Ownership.PaymentSource.NONE,
        attribution
      ) {
        createOwnershipCompletion(it)
      }
    }
  }
}
