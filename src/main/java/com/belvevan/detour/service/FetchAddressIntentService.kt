/*
 * Looks up a street address for a location on a worker thread and reports it through a
 * ResultReceiver. Callers build the start intent with getIntent, which packs the receiver and
 * location as extras. onHandleIntent unpacks them, stores the receiver in resultReceiver, asks
 * Geocoder for one address, and hands the first address or an error message to
 * deliverResultToReceiver. The receiver gets SUCCESS_RESULT with the address under
 * RESULT_DATA_KEY, or FAILURE_RESULT with text under RESULT_ERROR_KEY.
 */
package com.belvevan.detour.service

import android.app.IntentService
import android.content.Context
import android.content.Intent
import android.location.Address
import android.location.Geocoder
import android.location.Location
import android.os.Bundle
import android.support.v4.os.ResultReceiver
import android.util.Log
import java.io.IOException
import java.util.Locale

/**
 * Asynchronously handles an intent using a worker thread. Receives a ResultReceiver object and a
 * location through an intent. Tries to fetch the address for the location using a Geocoder, and
 * sends the result to the ResultReceiver.
 */
class FetchAddressIntentService: IntentService(TAG) {

    companion object {
        private const val PACKAGE_NAME = "com.belvevan.detour.service.locationaddress"
        private const val TAG = "FetchAddressIntentSrv"
        const val SUCCESS_RESULT = 0
        const val FAILURE_RESULT = 1
        /**
         * These keys are shared by the start intent and the result bundle, so sender and receiver
         * must read them through the same constants.
         */
        const val RECEIVER = "$PACKAGE_NAME.RECEIVER"
        const val RESULT_DATA_KEY = "$PACKAGE_NAME.RESULT_DATA_KEY"
        const val RESULT_ERROR_KEY = "$PACKAGE_NAME.RESULT_ERROR_KEY"
        const val LOCATION_DATA_EXTRA = "$PACKAGE_NAME.LOCATION_DATA_EXTRA"

        fun getIntent(context: Context, resultReceiver: ResultReceiver, location: Location): Intent {
            val intent = Intent(context, FetchAddressIntentService::class.java)
            intent.putExtra(RECEIVER, resultReceiver)
            intent.putExtra(LOCATION_DATA_EXTRA, location)
            return intent
        }
    }

    var resultReceiver: ResultReceiver? = null

    override fun onHandleIntent(intent: Intent?) {
        // A null intent, or one with no receiver, is dropped without any reply, because there is
        // nowhere to send a result.
        intent ?: return

        // Gets ResultReceiver from intent
        val receiver: ResultReceiver = intent.getParcelableExtra(RECEIVER) ?: return
        // This must be set before any delivery, since deliverResultToReceiver does nothing while
        // resultReceiver is null.
        resultReceiver = receiver

        // The empty string means no error yet, which lets the check below tell a geocoder
        // exception apart from an empty result.
        var errorMessage: String? = ""

        // Gets location from the intent
        val location = intent.getParcelableExtra<Location>(LOCATION_DATA_EXTRA)

        if (location == null) {
            Log.e(TAG, "No location data provided")
            deliverResultToReceiver(FAILURE_RESULT, null, "No location data provided")
            return
        }

        // Creates a Geocoder
        val geocoder = Geocoder(this, Locale.getDefault())

        // Calls Geocoder.getFromLocation() to get the street address for the point
        var addresses: MutableList<Address>? = null
        try {
            // With maxResults set to 1, at most one address comes back, so only addresses[0] is
            // ever used.
            addresses = geocoder.getFromLocation(location.latitude, location.longitude, 1)
        } catch (ioException: IOException) { // Error geocoding service is not available
            errorMessage = "Service not available"
            Log.e(TAG, errorMessage, ioException)
        } catch (illegalArgumentException: IllegalArgumentException) { // invalid coordinates
            errorMessage = "Invalid lat/long used"
            Log.e(TAG, "Invalid lat/long used. Latitude = ${location.latitude}, Longitude = ${location.longitude}", illegalArgumentException)
        }

        if (!(addresses == null || addresses.isEmpty())) {
            val address = addresses[0]
            Log.i(TAG, "Address found: $address")
            deliverResultToReceiver(SUCCESS_RESULT, address, null)
        } else {
            // For example, if getFromLocation returns an empty list without throwing, errorMessage
            // is still empty and becomes "No address found"; after an IOException it stays
            // "Service not available".
            if (errorMessage!!.isEmpty()) {
                errorMessage = "No address found"
                Log.e(TAG, errorMessage)
            }
            deliverResultToReceiver(FAILURE_RESULT, null, errorMessage)
        }
    }

    private fun deliverResultToReceiver(resultCode: Int, address: Address?, errorMessage: String?) {
        resultReceiver?.let {
            val bundle = Bundle()
            // Only the non-null parts go into the bundle, so a success carries no error key and a
            // failure carries no address key.
            address?.let { bundle.putParcelable(RESULT_DATA_KEY, address) }
            errorMessage?.let { bundle.putString(RESULT_ERROR_KEY, errorMessage) }
            it.send(resultCode, bundle)
        }
    }
}
