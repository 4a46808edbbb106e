/*
 * Keeps a local Realm copy of the user's ownerships in step with the ownership API and answers
 * queries about it. Every create path ends in postCreateOwnership, which on success saves the
 * returned ownerships and tours in one async transaction and then posts events. loadOwnerships
 * first deletes local ownerships the server no longer returns, then saves the fresh list. Query
 * methods skip expired ownerships through nonExpiredQuery. Events go out on the main thread
 * through StoreBus; the object registers itself there on first use so its @Produce methods can
 * answer new subscribers.
 */
package com.belvevan.detour.store

import android.os.Handler
import android.os.Looper
import android.util.Log

import com.belvevan.detour.apiclient.models.Ownership
import com.belvevan.detour.apiclient.models.Ownership.OwnershipType
import com.belvevan.detour.apiclient.models.Ownership.PaymentSource
import com.belvevan.detour.apiclient.services.OwnershipService
import com.belvevan.detour.apiclient.support.APIManager
import com.belvevan.detour.core.UserClient
import com.belvevan.detour.model.RealmManager
import com.belvevan.detour.service.EventService
import com.squareup.otto.Produce

import io.realm.Realm
import io.realm.RealmQuery

import java.util.Date

import org.json.JSONObject

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

object OwnershipStore {

    /**
     * OwnershipStoreObjectsDidChange follows stored-ownership writes (save success, delete,
     * clear), OwnershipCreated follows a successful create save, and OwnershipDeleted follows a
     * delete response.
     */
    sealed class Event {
        class OwnershipStoreObjectsDidChange: Event()
        class OwnershipCreated: Event()
        class OwnershipDeleted: Event()
    }

    /**
     * Runs once, on first access of the singleton, so the bus learns about the producer methods
     * before any subscriber can receive from them.
     */
    init {
        StoreBus.get().register(this)
    }

    // Make API call to create new ownership
    fun createOwnership(receipt: String, attribution: String?, completion: ((StoreError?) -> Unit)?) {
        // Unlike the SKU overload, this path does no local duplicate check and always sends the
        // request.
        val createOwnership = OwnershipService.CreateOwnership(receipt = receipt, attribution = attribution)
        postCreateOwnership(createOwnership, completion)
    }

    // Make API call to create an ownership of the given type and payment source
    fun createOwnership(sku: String, ownershipType: OwnershipType, paymentSource: PaymentSource, attribution: String?, completion: ((StoreError?) -> Unit)?) {

        // If we already have that ownership, exit early
        if (hasOwnershipForSKUOfType(sku, ownershipType)) {
            // A null error reports success without any network call. The check matches only a
            // non-expired ownership of exactly this type, so holding a PERMANENT ownership does
            // not stop a SYNC request for the same SKU here.
            completion?.invoke(null)
            return
        }

        val createOwnership = OwnershipService.CreateOwnership(
            ownershipType = ownershipType.rawValue,
            paymentSource = paymentSource.rawValue,
            sku = sku,
            attribution = attribution
        )

        postCreateOwnership(createOwnership, completion)
    }

    /**
     * Vouchers always ask for a PERMANENT ownership paid by VOUCHER, and skip the local duplicate
     * check.
     */
    fun createOwnership(sku: String, voucherCode: String, attribution: String?, completion: ((StoreError?) -> Unit)?) {
        val createOwnership = OwnershipService.CreateOwnership(
            ownershipType = OwnershipType.PERMANENT.rawValue,
            paymentSource = PaymentSource.VOUCHER.rawValue,
            sku = sku,
            voucherCode = voucherCode,
            attribution = attribution
        )

        postCreateOwnership(createOwnership, completion)
    }

    fun createSyncOwnership(tourId: String, completion: ((StoreError?) -> Unit)?) {

        // If we already have a permanent ownership, we're done
        val existingOwnership = ownershipForSKU(tourId)
        // ownershipForSKU returns the non-expired ownership that sorts last by priority. If its
        // priority is at least PERMANENT's, no sync is needed; a lower one, such as an existing
        // SYNC, falls through to createOwnership, whose own check then returns early.
        if (existingOwnership != null && existingOwnership.ownershipType.priority >= OwnershipType.PERMANENT.priority)
        {
            completion?.invoke(null)
            return
        }

        val ownershipType = OwnershipType.SYNC
        val paymentSource = PaymentSource.NONE
        // Sync requests carry no attribution; the error is passed straight to the caller's
        // completion.
        this.createOwnership(tourId, ownershipType, paymentSource, null) {
            error ->
            completion?.invoke(error)
        }
    }

    fun deleteTrialOwnership(ownership: Ownership, completion: ((StoreError?) -> Unit)?) {
        // If ownershipService is null, no request is made and completion is not called.
        val call = APIManager.ownershipService?.deleteOwnership(ownershipId = ownership.id)
        call?.enqueue(object: Callback<List<String>> {
            override fun onFailure(call: Call<List<String>>?, t: Throwable?) {
                val error = StoreError.HTTPClientException("HTTP Client failure", t)
                Log.e(TAG, error.message, error)
                completion?.invoke(error)
            }

            override fun onResponse(call: Call<List<String>>?, response: Response<List<String>>?) {
                // The response status is not inspected; any response removes the local record. The
                // ownership must be a managed Realm object for deleteFromRealm to work.
                val realm = Realm.getDefaultInstance()
                realm.executeTransaction {
                    ownership.deleteFromRealm()
                }
                realm.close()
                // Both events go through postNotification, so subscribers see them on the main
                // thread after the local delete has committed.
                postNotification(Event.OwnershipDeleted())
                postNotification(Event.OwnershipStoreObjectsDidChange())
                completion?.invoke(null)
            }
        })
    }

    private fun postCreateOwnership(createOwnership: OwnershipService.CreateOwnership, completion: ((StoreError?) -> Unit)?) {
        val call = APIManager.ownershipService?.postOwnership(createOwnership = createOwnership)
        call?.enqueue(object: Callback<OwnershipService.OwnershipsAndTours?> {
            override fun onFailure(call: Call<OwnershipService.OwnershipsAndTours?>?, t: Throwable?) {
                val error = StoreError.HTTPClientException("HTTP Client failure", t)
                Log.e(TAG, error.message, error)
                completion?.invoke(error)
            }

            override fun onResponse(call: Call<OwnershipService.OwnershipsAndTours?>?, response: Response<OwnershipService.OwnershipsAndTours?>?) {
                val ownershipsAndTours = response?.body()
                // A missing response, a non-2xx status or an empty body all become an
                // invalid-response error, and nothing is saved.
                if (response == null || !response.isSuccessful || ownershipsAndTours == null) {
                    val error = StoreError.createInvalidResponse(response)
                    Log.e(TAG, error.message, error)
                    completion?.invoke(error)
                    return
                }

                // Taken before the async save so analytics can be logged without waiting for the
                // transaction.
                val ownerships = ownershipsAndTours.ownerships ?: listOf()
                // Completion runs before OwnershipCreated is posted, and OwnershipCreated is
                // posted only when the save succeeded; the save itself also posts
                // OwnershipStoreObjectsDidChange.
                saveOwnershipsAndToursToRealm(ownershipsAndTours) {
                    error ->
                    completion?.invoke(error)
                    if (error == null) {
                        postNotification(Event.OwnershipCreated())
                    }
                }
                // Runs right after the save is queued, so analytics are logged even if that save
                // later fails.
                logOwnershipCreatedEvents(ownerships)
            }
        })
    }

    /**
     * The product name comes from the tour metadata, else from a tour collection with that SKU; an
     * ownership matching neither is skipped and logs no event. A collection with a null name logs
     * an empty string.
     */
    internal fun logOwnershipCreatedEvents(ownerships: List<Ownership>) {
        for (ownership in ownerships) {
            val metadata = TourStore.tourForIdentifier(ownership.sku)
            val name = if (metadata != null) {
                metadata.name
            } else {
                val collection = TourCollectionStore.collectionForIdentifier(ownership.sku) ?: continue
                collection.name ?: ""
            }
            val properties = propertiesForOwnership(ownership, name)
            EventService.logEvent("ownership_created", properties)
        }
    }

    // MARK: Get

    fun loadOwnerships(completion: ((StoreError?) -> Unit)? = null) {
        // Without a signed-in user, local ownerships are cleared and NoUser is reported with no
        // network call.
        if (UserClient.currentUser == null) {
            val error = StoreError.NoUser()
            removeAllOwnerships()
            completion?.invoke(error)
            return
        }

        val call = APIManager.ownershipService?.getOwnerships()
        call?.enqueue(object: Callback<OwnershipService.OwnershipsAndTours?> {
            override fun onFailure(call: Call<OwnershipService.OwnershipsAndTours?>?, t: Throwable?) {
                val error = StoreError.HTTPClientException("HTTP Client failure", t)
                Log.e(TAG, error.message, error)
                completion?.invoke(error)
            }

            override fun onResponse(call: Call<OwnershipService.OwnershipsAndTours?>?, response: Response<OwnershipService.OwnershipsAndTours?>?) {
                val ownershipsAndTours = response?.body()
                if (response == null || !response.isSuccessful || ownershipsAndTours == null) {
                    val error = StoreError.createInvalidResponse(response)
                    Log.e(TAG, error.message, error)
                    completion?.invoke(error)
                    return
                }

                // Checked again after the response so a user who logged out during the request
                // does not get data saved for them.
                if (UserClient.currentUser == null) {
                    // The user may have logged out while the request was running.
                    val error = StoreError.NoUser()
                    Log.e(TAG, error.message, error)
                    completion?.invoke(error)
                    return
                }
                // Both steps queue async transactions, the stale delete first, so they are queued
                // in that order.
                deleteStaleOwnershipsFromRealm(ownershipsAndTours)
                saveOwnershipsAndToursToRealm(ownershipsAndTours) {
                    error ->
                    completion?.invoke(error)
                }
            }
        })
    }

    /**
     * The first block runs on a Realm background thread; the success and error blocks run back on
     * the calling thread's Looper. Tours are written in the same transaction, so ownerships and
     * tours commit or fail together.
     */
    internal fun saveOwnershipsAndToursToRealm(ownershipsAndTours: OwnershipService.OwnershipsAndTours, completion: ((StoreError?) -> Unit)?) {
        RealmManager.getRealm().executeTransactionAsync(
            {
                realm ->
                val ownerships = ownershipsAndTours.ownerships ?: listOf()
                val tours = ownershipsAndTours.tours ?: listOf()
                // TODO no error check
                realm.insertOrUpdate(ownerships)
                TourStore.saveToursWhileInsideTransaction(tours, realm)
            },
            {
                completion?.invoke(null)
                // The caller's completion runs before the change event is posted.
                postNotification(Event.OwnershipStoreObjectsDidChange())
            },
            {
                error ->
                val storeError = StoreError.RealmException("Realm Error", error)
                Log.e(TAG, storeError.message, storeError)

                // No retry on error.
                completion?.invoke(storeError)
            }
        )
    }

    /**
     * Keeps only ownerships whose ids appear in the server list. For example, server ids a and b
     * with local a, b and c deletes c.
     */
    internal fun deleteStaleOwnershipsFromRealm(ownershipsAndTours: OwnershipService.OwnershipsAndTours) {
        val realm = Realm.getDefaultInstance()
        realm.executeTransactionAsync {
            realm ->
            val ownerships = ownershipsAndTours.ownerships ?: listOf()
            // Delete stored ownerships whose ids the server no longer returns

            val ids = ownerships.map { it.id }.toTypedArray()
            val query = realm.where(Ownership::class.java)
            // With an empty server list no filter is added, so every stored ownership is deleted.
            if (ids.isNotEmpty()) {
                query.beginGroup().not().`in`("id", ids).endGroup()
            }
            query.findAll().deleteAllFromRealm()
        }
        realm.close()
    }

    /**
     * Runs as a synchronous transaction on the RealmManager instance.
     */
    fun removeAllOwnerships() {
        RealmManager.getRealm().executeTransaction {
            realm ->
            val results = realm.where(Ownership::class.java).findAll()
            // deleteAllFromRealm returns false when nothing was stored, so an already empty store
            // posts no change event.
            if (results.deleteAllFromRealm()) {
                postNotification(Event.OwnershipStoreObjectsDidChange())
            }
        }
    }

    // MARK: - Query

    fun allOwnerships(includeExpired: Boolean = false): List<Ownership> {
        // The returned RealmResults is live and typed as List, so it reflects later writes and
        // belongs to the thread of the Realm that made it.
        val query = RealmManager.getRealm().where(Ownership::class.java)
        if (!includeExpired) {
            nonExpiredQuery(query)
        }
        return query.findAll()
    }

    fun hasOwnershipForSKUOfType(sku: String, type: OwnershipType): Boolean {
        val query = RealmManager.getRealm()
            .where(Ownership::class.java)
            .equalTo("sku", sku)
            .equalTo("ownershipTypeRaw", type.rawValue)

        val matches = nonExpiredQuery(query).findAll()
        return matches.isNotEmpty()
    }

    fun ownershipsOfType(ownershipType: OwnershipType) : List<Ownership> {
        val query = RealmManager.getRealm().where(Ownership::class.java)
        return nonExpiredQuery(query).equalTo("ownershipTypeRaw", ownershipType.rawValue).findAll()
    }

    fun hasOwnershipOfType(type: OwnershipType): Boolean {
        val query = RealmManager.getRealm().where(Ownership::class.java).equalTo("ownershipTypeRaw", type.rawValue)
        val matches = nonExpiredQuery(query).findAll()
        return matches.isNotEmpty()
    }

    fun hasOwnershipWithPaymentSource(paymentSource: PaymentSource): Boolean {
        val query = RealmManager.getRealm().where(Ownership::class.java).equalTo("paymentSourceRaw", paymentSource.rawValue)
        val matches = nonExpiredQuery(query).findAll()
        return matches.isNotEmpty()
    }

    fun ownershipForSKU(sku: String): Ownership? {
        val query = RealmManager.getRealm().where(Ownership::class.java).equalTo("sku", sku)
        // Sorting happens in memory after the query; the last element is the one ranked highest by
        // priorityComparator, and null means no non-expired ownership.
        val matches = nonExpiredQuery(query).findAll().sortedWith(Ownership.priorityComparator)
        return matches.lastOrNull()
    }

    fun ownershipForId(id: String): Ownership? {
        val query = RealmManager.getRealm().where(Ownership::class.java)
        // An ownership with this id that has expired yields null.
        return nonExpiredQuery(query).equalTo("id", id).findFirst()
    }

    private fun nonExpiredQuery(query: RealmQuery<Ownership>): RealmQuery<Ownership> {
        // A null expiresAt means no expiry. Date() is taken when the query is built, and the
        // conditions are grouped so conditions added afterward, as in ownershipsOfType, are ANDed
        // with the whole expiry test. The passed query is changed and returned.
        return query.beginGroup().isNull("expiresAt").or().greaterThan("expiresAt", Date()).endGroup()
    }

    // MARK: - Events

    internal fun postNotification(event: Event) {
        // Delivers on the main thread whichever thread posts, such as Realm async callbacks or
        // Retrofit callbacks.
        Handler(Looper.getMainLooper()).post {
            StoreBus.get().post(event)
        }
    }

    /**
     * On Otto, each new subscriber to OwnershipCreated receives a fresh instance from this
     * producer as soon as it registers.
     */
    @Produce
    fun produceOwnershipCreated(): Event.OwnershipCreated {
        return Event.OwnershipCreated()
    }

    /**
     * Likewise gives each new OwnershipDeleted subscriber an event when it registers.
     */
    @Produce
    fun produceOwnershipDeleted(): Event.OwnershipDeleted {
        return Event.OwnershipDeleted()
    }

    private val TAG = OwnershipStore::class.java.simpleName

    /**
     * Builds the property set for the ownership_created analytics event from the ownership's type,
     * payment source and SKU plus the resolved name.
     */
    private fun propertiesForOwnership(ownership: Ownership, productName: String): JSONObject {
        return JSONObject()
            .put("ownership_type", ownership.ownershipType.rawValue)
            .put("payment_source", ownership.paymentSource.rawValue)
            .put("product_id", ownership.sku)
            .put("product_name", productName)
    }
}
