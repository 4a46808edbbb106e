/*
 * Runs in-app purchases and ownership records from one process-wide object. activate creates the
 * billing helper, which sets itself up asynchronously, registers for purchase-update broadcasts
 * and then queries the purchases already owned; deactivate schedules the helper's disposal after a
 * delay, and a later activate cancels it. Purchases enter through purchaseItem, which makes sure a
 * user exists; beginPurchase then chooses between tour credits, a store transaction or a non-paid
 * ownership, and results are reported through purchaseDidComplete, which calls the caller's
 * completion and logs events. Store purchases become receipt strings sent to OwnershipStore. Most
 * helper-dependent methods do nothing, or return empty results, while mHelper is null.
 */
package com.belvevan.detour.iab

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import com.belvevan.detour.apiclient.models.Ownership
import com.belvevan.detour.core.UserClient
import com.belvevan.detour.service.EventService
import com.belvevan.detour.store.OwnershipStore
import com.belvevan.detour.store.TourCollectionStore
import com.belvevan.detour.store.TourStore
import com.belvevan.detour.util.StringXORer
import com.belvevan.engine.Timer
import com.belvevan.iab.IabBroadcastReceiver
import com.belvevan.iab.IabResult
import com.belvevan.iab.InAppHelper
import com.belvevan.iab.InAppPurchaseConstants
import com.belvevan.iab.InAppPurchaseHelper
import com.belvevan.iab.Inventory
import com.belvevan.iab.OnIabPurchaseFinishedListener
import com.belvevan.iab.Purchase
import com.belvevan.iab.QueryInventoryFinishedListener
import org.json.JSONObject

object IabManager: IabBroadcastReceiver.IabBroadcastListener  {
    /**
     * Null until create runs and again after destroy; the listeners, restorePurchases,
     * consumeAllPurchases and fetchProductInfo read it once into a local and skip their work when
     * it is null.
     */
    internal var mHelper: InAppHelper? = null
    /**
     * Created only after helper setup succeeds, and unregistered in destroy.
     */
    internal var mBroadcastReceiver: IabBroadcastReceiver? = null
    private const val TAG = "IabManager"

    /**
     * Holds the pending disposal scheduled by deactivate; activate and the next deactivate
     * invalidate it, so only the most recent schedule can fire.
     */
    private var destroyTimer: Timer? = null
    /**
     * Passed with the encoded key string to StringXORer.decode in create.
     */
    private const val XOR_KEY = "SJDJFJ4J677533JFJDJFJF"

    /**
     * Used by restorePurchases, by the broadcast path and by the first query after setup: each
     * owned purchase is wrapped as a receipt string and sent to OwnershipStore, so a purchase the
     * server does not yet know about gets recorded.
     */
    internal var mGotInventoryListener: QueryInventoryFinishedListener = QueryInventoryFinishedListener { result, inventory ->
        android.util.Log.d(TAG, "Query inventory finished.")
        // On failure nothing is sent to the store; the result is only logged.
        if (result.isFailure) {
            complain("Failed to query inventory: " + result)
            return@QueryInventoryFinishedListener
        }

        android.util.Log.d(TAG, "Query inventory was successful.")

        // A null inventory is treated as owning nothing, so no ownership requests are made.
        val purchases = inventory?.getAllPurchases() ?: emptyList()
        purchases
                .map {
                    getReceiptString(it)
                }
                .forEach {
                    OwnershipStore.createOwnership(it, null, null)
                }

        android.util.Log.d(TAG, "Initial inventory query finished.")
    }

    /**
     * Used only by consumeAllPurchases: it queries inventory and asks the helper to consume every
     * owned purchase in one call, with no completion listener.
     */
    internal var mConsumePurchasesListener: QueryInventoryFinishedListener = QueryInventoryFinishedListener { result, inventory ->
        android.util.Log.d(TAG, "Query inventory finished.")
        // Reads the helper at callback time, because destroy may have cleared it while the query
        // was running.
        val helper = mHelper
        if (helper == null) {
            return@QueryInventoryFinishedListener
        }
        if (result.isFailure) {
            complain("Failed to query inventory: " + result)
            return@QueryInventoryFinishedListener
        }

        android.util.Log.d(TAG, "Query inventory was successful.")

        try {
            val purchases = inventory?.getAllPurchases() ?: emptyList()
            // Any exception from the consume call is logged, and the listener finishes normally.
            helper.consumeAsync(purchases, null)
        } catch (e: Exception) {
            android.util.Log.e(TAG, "Could not consume all purchases.", e)
        }

        android.util.Log.d(TAG, "Initial inventory query finished.")
    }

    /**
     * Called when the purchase-update broadcast arrives; it re-runs the same inventory sync used
     * at startup.
     */
    override fun receivedBroadcast() {
        android.util.Log.d(TAG, "Received broadcast notification. Querying inventory.")
        restorePurchases()
    }

    /**
     * Does nothing when the helper is absent; exceptions thrown while starting the query are
     * logged instead of propagating.
     */
    fun restorePurchases() {
        try {
            val helper = mHelper
            if (helper != null) {
                helper.queryInventoryAsync(mGotInventoryListener)
            }
        } catch (e: Exception) {
            complain("Error querying inventory", e)
        }
    }

    /**
     * Starts an inventory query whose listener consumes everything returned.
     */
    fun consumeAllPurchases() {
        try {
            val helper = mHelper
            if (helper != null) {
                helper.queryInventoryAsync(mConsumePurchasesListener)
            }
        } catch (e: Exception) {
            complain("Error consuming purchases", e)
        }
    }

    /**
     * Returns false when there is no helper, so the caller's own activity-result handling carries
     * on.
     */
    fun handleActivityResult(requestCode: Int, resultCode: Int, data: Intent?): Boolean {
        return mHelper?.handleActivityResult(requestCode, resultCode, data) ?: false
    }

    /**
     * Keyed by mobile product id: purchaseDidStart stores the screen name, and purchaseDidComplete
     * removes it so its completion event carries the same screen_name.
     */
    private val screenNameByProductID: MutableMap<String, String> = mutableMapOf()

    /**
     * Logs the start event first, then purchases either right away for an existing user or after
     * creating an anonymous user.
     */
    fun purchaseItem(activity: Activity, product: APIProduct, ownershipType: Ownership.OwnershipType, requestCode: Int, screenName: String, completion: ((Exception?) -> Unit)?) {
        // make sure the user exists
        val currentUser = UserClient.currentUser
        purchaseDidStart(product, ownershipType, screenName)
        // On the anonymous-user path the completion is wrapped: if the purchase succeeds,
        // restorePurchases runs before the caller's completion is invoked.
        if (currentUser != null) {
            // the user already exists, we can just purchase the item
            beginPurchase(activity, product, ownershipType, requestCode, completion)
        } else {
            // create an anonymous user if they haven't created an account yet
            UserClient.createAnonymousUser(activity, { _, error ->
                if (error != null) {
                    // Failing to create the user ends the flow with NoUser, carrying the
                    // underlying error as its cause.
                    purchaseDidComplete(product, ownershipType, IabManagerError.NoUser("Failed to create anonymous user", error), completion)
                } else {
                    // purchase the item and then refresh tour ownership
                    beginPurchase(activity, product, ownershipType, requestCode, { error ->
                        if (error == null) {
                            // the purchase succeeded, refresh to get the latest purchases
                            restorePurchases()
                        }
                        // call the completion handler
                        completion?.invoke(error)
                    })
                }
            })
        }
    }

    /// Private function to begin purchasing the item
    internal fun beginPurchase(activity: Activity, product: APIProduct, ownershipType: Ownership.OwnershipType, requestCode: Int, completion: ((Exception?) -> Unit)?) {
        // A tour needs its published revision to have contents before it can be bought; other
        // product kinds skip this check.
        if (product is APIProduct.TourProduct) {
            // preload the revision before we start the purchase
            val tour = TourStore.tourForIdentifier(product.id)
            val revision = tour?.publishedRevision()
            // A tour that is not found, or has no published revision, ends with
            // LoadRevisionFailed.
            if (revision == null) {
                purchaseDidComplete(product, ownershipType, IabManagerError.LoadRevisionFailed("No published revision for tour"), completion)
                return
            }
            // The revision is loaded and then beginPurchase calls itself, re-reading the tour and
            // revision before choosing a payment path.
            if (revision.hasContents == false) {
                TourStore.loadTourRevisionWithIdentifier(revision.id, { error ->
                    if (error != null) {
                        purchaseDidComplete(product, ownershipType, IabManagerError.LoadRevisionFailed("Failed to load revision", error), completion)
                    } else {
                        // retry the purchase now that we have loaded the revision
                        beginPurchase(activity, product, ownershipType, requestCode, completion)
                    }
                })
                return
            }
        }
        val currentUser = UserClient.currentUser
        // With no current user the credit count is 0, so the credit path cannot apply.
        val credits = currentUser?.getTourCredits() ?: 0
        val productIdentifier = product.mobileProductId

        // Checked in order: credits first, then a store transaction, then a non-paid ownership.
        // For example, a TourProduct with 2 credits and PERMANENT uses CREDIT; with 0 credits and
        // a non-blank mobileProductId it goes to the store; any non-PERMANENT type uses
        // PaymentSource.NONE.
        if (product.canPurchaseWithCredits(credits) && ownershipType == Ownership.OwnershipType.PERMANENT) {
            // purchase using credits
            finishPurchaseForProduct(activity, product, ownershipType, Ownership.PaymentSource.CREDIT, completion)
        } else if (productIdentifier != null && productIdentifier.isNotBlank() && ownershipType == Ownership.OwnershipType.PERMANENT) {
            // purchase the item with a transaction
            purchaseProductIdentifier(activity, productIdentifier, requestCode, completion)
        } else {
            // create a demo ownership
            // TODO: should this be purchaseDidComplete?
            finishPurchaseForProduct(activity, product, ownershipType, Ownership.PaymentSource.NONE, completion)
        }
    }

    /// Make a server request to create ownership
    internal fun finishPurchaseForTransaction(purchase: Purchase, completion: ((Exception?) -> Unit)?) {
        // The receipt sent to the server is built from the purchase's original JSON and its
        // signature.
        val receiptTxt = getReceiptString(purchase)
        // The product is rebuilt from the sku, because the store callback only carries the
        // identifier.
        OwnershipStore.createOwnership(receiptTxt, null, { error ->
            val purchaseProduct = productForProductIdentifier(purchase.sku)
            purchaseDidComplete(
                purchaseProduct,
                Ownership.OwnershipType.PERMANENT,
                if (error != null) IabManagerError.OwnershipError("Failed to create ownership", error) else null,
                completion
            )
        })
    }

    /**
     * Records ownership without a store transaction, used for both the credit and the non-paid
     * paths.
     */
    private fun finishPurchaseForProduct(activity: Activity, product: APIProduct, ownershipType: Ownership.OwnershipType, paymentSource: Ownership.PaymentSource, completion: ((Exception?) -> Unit)?) {
        OwnershipStore.createOwnership(product.id, ownershipType, paymentSource, null, { error ->
            purchaseDidComplete(product, ownershipType, if (error != null) IabManagerError.OwnershipError("Error creating ownership", error) else null, completion)
            // The user is refreshed after completion is reported, whether or not ownership
            // creation failed, so values such as the credit count can be re-read.
            UserClient.refreshCurrentUser(activity, null)
        })
    }

    /**
     * Starts the store purchase flow; the result arrives in the listener once handleActivityResult
     * forwards the activity result to the helper.
     */
    private fun purchaseProductIdentifier(activity: Activity, mobileProductId: String, requestCode: Int, completion: ((Exception?) -> Unit)?) {
        try {
            val helper = mHelper
            helper?.launchPurchaseFlow(activity, mobileProductId, requestCode,
                    object : OnIabPurchaseFinishedListener {
                        override fun onIabPurchaseFinished(result: IabResult, purchase: Purchase?) {
                            // A missing purchase is handled like a failed result.
                            if (result.isFailure || purchase == null) {
                                // handle error
                                val error: IabManagerError?
                                val response = result.getResponse()
                                // The response code chooses the error type: user-cancelled gives
                                // PaymentCancelled, already-owned triggers a restore and gives
                                // UserOwnsSKU, and any other failure gives PaymentFailed.
                                if (response.equals(InAppPurchaseConstants.IABHELPER_USER_CANCELLED)) { // user canceled
                                    error = IabManagerError.PaymentCancelled(result.message)
                                } else if (response.equals(InAppPurchaseConstants.BILLING_RESPONSE_RESULT_ITEM_ALREADY_OWNED)) { // already own
                                    // update the user's entitlement
                                    restorePurchases()
                                    error = IabManagerError.UserOwnsSKU(result.message)
                                } else {
                                    error = IabManagerError.PaymentFailed(result.message)
                                }
                                // The product is looked up again from the identifier so the
                                // completion event carries the tour or collection details when
                                // they are known locally.
                                val purchaseProduct = productForProductIdentifier(mobileProductId)
                                purchaseDidComplete(purchaseProduct, Ownership.OwnershipType.PERMANENT, error, completion)
                            } else {
                                finishPurchaseForTransaction(purchase, completion)
                            }
                        }
                    }
            )
        } catch (e: Exception) {
            // An exception thrown while launching the flow is reported as PurchaseError, with the
            // exception as its cause.
            val purchaseProduct = productForProductIdentifier(mobileProductId)
            purchaseDidComplete(purchaseProduct, Ownership.OwnershipType.PERMANENT, IabManagerError.PurchaseError("Failed to complete purchase", e), completion)
        }
    }

    /**
     * Only PERMANENT purchases of products with a mobile product id record a screen name and log
     * purchase_started.
     */
    private fun purchaseDidStart(product: APIProduct, ownershipType: Ownership.OwnershipType, screenName: String) {
        product.mobileProductId?.let { mobileProductId ->
            if (!(ownershipType == Ownership.OwnershipType.PERMANENT)) {
                // Returning here leaves the whole function, not only the let block.
                return
            }
            screenNameByProductID.put(mobileProductId, screenName)
            val eventProperties = eventPropertiesForProduct(product, screenName)
            EventService.logEvent("purchase_started", eventProperties)
        }
    }

    /**
     * The caller's completion runs before any event logging, including for non-PERMANENT types and
     * for products without a mobile product id, which log nothing.
     */
    internal fun purchaseDidComplete(product: APIProduct, ownershipType: Ownership.OwnershipType, error: IabManagerError?, completion: ((Exception?) -> Unit)?) {
        completion?.invoke(error)

        product.mobileProductId?.let { mobileProductId ->
            if (!(ownershipType == Ownership.OwnershipType.PERMANENT)) {
                return
            }
            // Removing the entry keeps the map from growing; if no start was recorded for this id,
            // the screen name sent is empty.
            val screenName = screenNameByProductID.remove(mobileProductId)
            val eventProperties = eventPropertiesForProduct(product, screenName ?: "")
            // Only PaymentCancelled maps to purchase_cancelled; every other IabManagerError is
            // logged as purchase_failed.
            val eventName = when (error) {
                null -> "purchase_completed"
                is IabManagerError.PaymentCancelled -> "purchase_cancelled"
                else -> "purchase_failed"
            }

            // The error message is preferred, then the cause's message. For example,
            // OwnershipError("Failed to create ownership", e) sends "Failed to create ownership".
            if (error?.message != null || error?.cause != null) {
                eventProperties.put("error_message",
                        error?.message ?: error?.cause?.message ?: "")
            }

            EventService.logEvent(eventName, eventProperties)
        }
    }

    /**
     * Tours are searched before collections; when neither matches, the identifier itself is used
     * as id, mobile product id and name.
     */
    internal fun productForProductIdentifier(mobileProductId: String): APIProduct {
        TourStore.tourForProductIdentifier(mobileProductId)?.let { tour ->
            return APIProduct.TourProduct(tour.id, mobileProductId, tour.name)
        }
        TourCollectionStore.collectionForProductIdentifier(mobileProductId)?.let { collection ->
            return APIProduct.CollectionProduct(collection.id, mobileProductId, collection.name)
        }
        return APIProduct.UnknownProduct(mobileProductId)
    }

    /**
     * Every error passed to completions is one of these subclasses, each carrying an optional
     * message and cause.
     */
    sealed class IabManagerError(message: String? = null, cause: Throwable? = null) : Exception(message, cause) {
        class NoUser(message: String? = null, cause: Throwable? = null) : IabManagerError(message, cause)
        class UserOwnsSKU(message: String? = null, cause: Throwable? = null) : IabManagerError(message, cause)
        class OwnershipError(message: String? = null, cause: Throwable? = null) : IabManagerError(message, cause)
        class PurchaseError(message: String? = null, cause: Throwable? = null) : IabManagerError(message, cause)
        class PaymentCancelled(message: String? = null, cause: Throwable? = null) : IabManagerError(message, cause)
        class PaymentFailed(message: String? = null, cause: Throwable? = null) : IabManagerError(message, cause)
        class LoadRevisionFailed(message: String? = null, cause: Throwable? = null) : IabManagerError(message, cause)
    }

    /**
     * type is written to events as product_type, and canPurchaseWithCredits decides whether
     * beginPurchase takes the credit path.
     */
    sealed class APIProduct(val id: String, val mobileProductId: String? = null, val name: String?) {
        open val type: String = "unknown"

        open fun canPurchaseWithCredits(credits: Int): Boolean {
            return false
        }

        class TourProduct constructor(id: String, mobileProductId: String? = null, name: String?):
                APIProduct(id, mobileProductId, name) {
            /**
             * Any positive credit count allows a tour to be bought with credits.
             */
            override fun canPurchaseWithCredits(credits: Int): Boolean {
                return credits > 0
            }
            override val type : String = "tour"
        }

        class CollectionProduct constructor(id: String, mobileProductId: String? = null, name: String?):
                APIProduct(id, mobileProductId, name) {
            override fun canPurchaseWithCredits(credits: Int): Boolean {
                return false
            }

            override val type : String = "collection"
        }

        /**
         * Its type stays "unknown" and it never qualifies for credits.
         */
        class UnknownProduct constructor(id: String) : APIProduct(id = id, mobileProductId = id, name = id)
    }

    /**
     * Null mobile product ids and names are sent as empty strings, so every key is always present.
     */
    private fun eventPropertiesForProduct(product: APIProduct, screenName: String): JSONObject {
        val props = JSONObject()
        props.put("product_type", product.type)
        props.put("product_id", product.id)
        props.put("mobile_product_id", product.mobileProductId ?: "")
        props.put("product_name", product.name ?: "")
        props.put("screen_name", screenName)
        return props
    }

    /**
     * originalJson is inserted as-is as a JSON value. For example, originalJson {"a":1} with
     * signature s gives {"data":{"a":1}, "signature":"s"}.
     */
    private fun getReceiptString(purchase: Purchase): String {
        return "{\"data\":" + purchase.originalJson + ", \"signature\":\"" + purchase.signature + "\"}"
    }

    // Creates the IAB helper in memory (if it was not already) and cancels any
    // pending timer that would dispose of it.
    fun activate(context: Context?) {
        // A null context does nothing, including leaving any pending disposal timer running.
        if (context == null) {
            return
        }
        // A helper that already exists is kept, so repeated activate calls do not start setup
        // again.
        if (!isCreated()) {
            create(context.applicationContext)
        }
        // Cancels a disposal scheduled by deactivate, so the helper survives while in use.
        destroyTimer?.invalidate()
    }

    // This will set a timer to dispose of the IabHelper after a delay of inactivity.
    fun deactivate(context: Context?) {
        // The application context is captured so the delayed destroy does not hold on to the
        // caller's context.
        if (context == null) {
            return
        }
        val applicationContext = context.applicationContext
        destroyTimer?.invalidate()
        destroyTimer = Timer(Runnable {
            destroy(applicationContext)
        })
        destroyTimer?.runDelayed(300.0)
    }

    private fun isCreated() : Boolean {
        return mHelper != null
    }

    private fun create(context: Context) {
        // The public key is decoded at runtime with StringXORer and passed to the helper.
        val base64EncodedPublicKey = StringXORer.decode("HgMNCA8gdQR0UFxEW1gjAXMzegQLFxYMBQsJCXUbDnZ6fHpxCSEBBwsXDwc4EwwhcxJYc2VuVVlhQn8BeSU5dTx+EWEQJTcGRQNcAUR2cFweDHksHnQQHh8wEXk2C3ABd0FlBgt1fhYHIg4xZT80MBI+KTt6MHl0VltpWQl/IQYYKHwFYDM+HCIeUgJDD1tiV3l7MDsqOH8odiB7Pid/GHweW3l5Q2ABHic4JwInEA8xHQUQA353L3VYex5iHH4LECZyJX4xFx80D3E5ZxMGdXhXd3g7DzkgZSoSbWYbIy0HPGcJAgNhbwVWDiQ/fHwiECEqJwggJSdsLkMFfFFaGA4uEyoNAiVzHSYvHScydhxQZUADdXEtIz0TMCQGMSVhczAUe00uRUZTWV1CAW0TCzx3fHIiHR4HCTBQGUJReg1ZdH4vMBUpAnovFiRrfR8QQAN6R096R2AgfiYSBy4zNHg4fToEOX1hfHMAQnd2JSs+FRAwPwAUKQYHczx5OWFdVGR6dwsXCwY=", XOR_KEY)
        android.util.Log.d(TAG, "Creating IAB helper.")
        mHelper = InAppPurchaseHelper(context, base64EncodedPublicKey)

        // disable debug logging
        mHelper?.enableDebugLogging(false)

        // Start setup. This is asynchronous and the specified listener
        // will be called once setup completes.
        android.util.Log.d(TAG, "Starting setup.")
        // Setup runs asynchronously; on failure it only logs, and no receiver is registered and no
        // inventory is queried.
        mHelper?.startSetup { result ->
            android.util.Log.d(TAG, "Setup finished.")
            if (!result.isSuccess) {
                complain("Problem setting up in-app billing: " + result)
                return@startSetup
            }

            // Have we been disposed of in the meantime? If so, quit.

            val helper = mHelper ?: return@startSetup

            // Dynamically register for broadcast messages about updated purchases,
            // after the helper is set up and before the first inventory query.
            mBroadcastReceiver = IabBroadcastReceiver(this@IabManager)
            // Registration happens after setup and before the first inventory query, so later
            // purchase updates trigger receivedBroadcast.
            val broadcastFilter = IntentFilter("com.android.vending.billing.PURCHASES_UPDATED")
            context.applicationContext.registerReceiver(mBroadcastReceiver, broadcastFilter)

            // IAB is fully set up. Now, let's get an inventory of stuff we own.
            android.util.Log.d(TAG, "Setup successful. Querying inventory.")
            try {
                // The first inventory query syncs existing purchases through
                // mGotInventoryListener.
                helper.queryInventoryAsync(mGotInventoryListener)
            } catch (e: Exception) {
                complain("Error querying inventory.", e)
            }
        }
    }

    /**
     * Runs from the deactivate timer: it unregisters the receiver, asks the helper to dispose once
     * pending work finishes, and clears mHelper so a later activate builds a fresh helper.
     */
    internal fun destroy(context: Context) {
        mBroadcastReceiver?.let {
            context.applicationContext.unregisterReceiver(it)
        }
        android.util.Log.d(TAG, "Destroying helper.")
        mHelper?.disposeWhenFinished()
        // Clearing the reference makes isCreated false and lets callbacks that are still running
        // see the helper as gone.
        mHelper = null
    }

    /**
     * Logs at error level, with the exception's stack trace when one is given.
     */
    internal fun complain(message: String, e: java.lang.Exception? = null) {
        if (e == null) {
            android.util.Log.e(TAG, message)
        } else {
            android.util.Log.e(TAG, message, e)
        }
    }

    /**
     * Fetch product information for a single product identifier.
     *
     * The completion receives the first matching Product object containing:
     *      - An SKU identifier
     *      - Locale-specific pricing
     * or null if no product was found.
     *
     * @param productId: The product identifier to check.
     */
    fun fetchProductInfo(productId: String, completion: (Product?) -> Unit) {
        // Wraps the list version and returns only its first result, or null when none came back.
        fetchProductInfo(listOf(productId), { products -> completion(products.firstOrNull()) })
    }

    /**
     * Every failure, whether no helper, a failed query or a thrown exception, yields an empty
     * list, so callers cannot tell failure apart from no matches.
     */
    fun fetchProductInfo(productIds: List<String>, completion: (List<Product>) -> Unit) {
        val helper = mHelper
        try {
            if (helper == null) {
                android.util.Log.e(TAG, "Helper has been disposed")
                completion(emptyList())
                return
            }
            // Queries details for the given ids only, passing an empty second list of ids.
            helper.queryInventoryAsync(true, productIds, emptyList(), object: QueryInventoryFinishedListener {
                override fun onQueryInventoryFinished(result: IabResult, inventory: Inventory?) {
                    if (result.isFailure) {
                        android.util.Log.e(TAG, "Failed to query inventory ${result.message}")
                        completion(emptyList())
                        return
                    }
                    // Results follow the order of productIds and ids without details are dropped.
                    // For example, ["a","b"] where only "a" is known gives one Product.
                    val skus = productIds.map {
                        inventory?.getSkuDetails(it)
                    }.filterNotNull()
                    val products = skus.map {
                        Product(it.sku, it.price)
                    }
                    completion(products)
                }
            })
        } catch (e: Exception) {
            android.util.Log.e(TAG, e.message, e)
            completion(emptyList())
        }
    }
}
