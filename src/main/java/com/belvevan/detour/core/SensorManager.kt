/*
 * Keeps one shared current location and floor, fed by the Google Play services fused location
 * provider through a lazily built GoogleApiClient. startLocationUpdateWithPermission checks
 * permissions, builds and connects the client, then sets the wish for updates. Because connecting
 * is asynchronous, onConnected applies that wish again once the client is ready. Fixes from the
 * last known location and from updates both pass through setLocation, which stores a copy and
 * posts DidUpdateLocationEvent on AppBus, and both are ignored while pan-to-move is enabled.
 * Connection failures go to ConnectionFailed, which uses isResolvingError so only one resolution
 * or error dialog is open at a time.
 */
package com.belvevan.detour.core

import android.annotation.SuppressLint
import android.app.Activity
import android.content.IntentSender
import android.location.Location
import android.os.Bundle
import android.util.Log
import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.GoogleApiAvailability
import com.google.android.gms.common.api.GoogleApiClient
import com.google.android.gms.location.LocationListener
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.location.LocationServices

@SuppressLint("MissingPermission")
object SensorManager {
    private val TAG = SensorManager::class.java.simpleName
    /**
     * Request code handed to both startResolutionForResult and the error dialog, so the Activity
     * sees either outcome under the same code in onActivityResult.
     */
    private const val REQUEST_RESOLVE_ERROR = 1001
    private const val UPDATE_INTERVAL_IN_MILLISECONDS: Long = 10000
    /**
     * Updates are asked for every 10 s, but may arrive as often as every 1 s when other clients of
     * the provider cause fixes.
     */
    private const val FASTEST_UPDATE_INTERVAL_IN_MILLISECONDS: Long = 1000
    private var googleApiClient: GoogleApiClient? = null
    /**
     * The wanted update state, kept apart from the client so it can be set before connecting and
     * applied later in onConnected.
     */
    private var updateLocation = false
    var currentLocation: Location? = null
        private set
    var currentFloor: Int? = null
        private set
    internal var isResolvingError = false
    /**
     * Built on the first request for updates and reused after that.
     */
    private val locationRequest: LocationRequest by lazy {
        LocationRequest().apply {
            interval = UPDATE_INTERVAL_IN_MILLISECONDS
            fastestInterval = FASTEST_UPDATE_INTERVAL_IN_MILLISECONDS
            priority = LocationRequest.PRIORITY_HIGH_ACCURACY
        }
    }
    /**
     * One listener instance, so removeLocationUpdates removes exactly the one that
     * requestLocationUpdates registered.
     */
    private val locationListener: GPSLocationListener = GPSLocationListener()

    /**
     * Returns null when the client is missing or not connected, or when permission is missing, and
     * leaves currentLocation unchanged.
     */
    fun getLastLocation(): Location? {
        if (googleApiClient == null || !googleApiClient!!.isConnected) return null
        return try {
            LocationServices.FusedLocationApi.getLastLocation(googleApiClient)
        } catch (e: SecurityException) {
            null
        }
    }

    /**
     * Does nothing without location permissions; on a new client, connect has only started, so the
     * update request made here is usually deferred to onConnected.
     */
    fun startLocationUpdateWithPermission(activity: Activity) {
        if (PermissionsHelper.areLocationPermissionsGranted(activity)) {
            onLocationPermissionGranted(activity)
            startLocationUpdates()
        }
    }

    private fun onLocationPermissionGranted(activity: Activity) {
        createApiClient(activity)
        connect()
    }

    private fun createApiClient(activity: Activity) {
        // The client is created once, so later activities reuse it, and ConnectionFailed keeps the
        // first Activity passed in.
        if (googleApiClient == null) {
            googleApiClient = GoogleApiClient.Builder(activity)
                .addConnectionCallbacks(ConnectionCallbacks())
                .addOnConnectionFailedListener(ConnectionFailed(activity))
                .addApi(LocationServices.API)
                .build()
        }
    }

    @SuppressLint("MissingPermission")
    internal fun connect() {
        // Skips when already connected or connecting, so repeated calls never start a second
        // connection attempt.
        if (googleApiClient == null || googleApiClient!!.isConnected || googleApiClient!!.isConnecting) return
        googleApiClient!!.connect()
    }

    fun startLocationUpdates() {
        updateLocation = true
        applyLocationUpdateValue()
    }

    fun stopLocationUpdates() {
        updateLocation = false
        applyLocationUpdateValue()
    }

    private fun applyLocationUpdateValue() {
        if (googleApiClient == null) return
        // Only the flag changes here; onConnected calls this method again and applies it then.
        if (!googleApiClient!!.isConnected) {
            Log.w(TAG, "Google API Client is not connected yet.")
            return
        }
        if (updateLocation) {
            try {
                LocationServices.FusedLocationApi.requestLocationUpdates(
                    googleApiClient, locationRequest,
                    locationListener
                )
            } catch (e: SecurityException) {
                Log.e(TAG, "Failed to start location updates", e)
            }

        } else {
            LocationServices.FusedLocationApi.removeLocationUpdates(googleApiClient, locationListener)
        }
    }

    fun setLocation(location: Location, floor: Int? = null) {
        // The copy keeps later changes by the caller to its Location object out of the stored
        // state, and the event carries that same copy.
        val locationCopy = Location(location)
        currentLocation = locationCopy
        // A null floor keeps the previous currentFloor rather than clearing it, or is floor 1 when
        // none was ever set.
        currentFloor = floor ?: currentFloor ?: 1
        AppBus.get().post(DidUpdateLocationEvent(locationCopy))
    }

    private class ConnectionCallbacks : GoogleApiClient.ConnectionCallbacks {
        override fun onConnected(bundle: Bundle?) {
            // Seeds the state from the last known fix as soon as the client connects, before the
            // first periodic update arrives.
            val location = try {
                LocationServices.FusedLocationApi.getLastLocation(googleApiClient)
            } catch (e: SecurityException) {
                null
            }

            location?.let {
                if (!SettingsController.isPanToMoveEnabled) {
                    currentFloor = currentFloor ?: 1
                    setLocation(it)
                }
            }

            // Applies a start or stop that was requested before the connection finished.
            applyLocationUpdateValue()
        }

        override fun onConnectionSuspended(cause: Int) {
            Log.d(TAG, "Connection suspended")
            // Reconnects right away, with no delay between attempts.
            googleApiClient?.connect()
        }
    }

    internal class ConnectionFailed(val activity: Activity) : GoogleApiClient.OnConnectionFailedListener {
        override fun onConnectionFailed(result: ConnectionResult) {
            // Ignores further failures while a resolution or dialog is already showing.
            if (isResolvingError) return
            if (result.hasResolution()) {
                try {
                    isResolvingError = true
                    result.startResolutionForResult(activity, REQUEST_RESOLVE_ERROR)
                } catch (e: IntentSender.SendIntentException) {
                    // There was an error with the resolution intent. Try again.
                    isResolvingError = false
                    googleApiClient?.connect()
                }

            } else {
                // Show dialog using GoogleApiAvailability.getErrorDialog()
                val errorDialog = GoogleApiAvailability.getInstance().getErrorDialog(activity,
                        result.errorCode, REQUEST_RESOLVE_ERROR)
                // Dismissing the dialog clears the flag and retries; connect's guard prevents a
                // second attempt if one is already running.
                errorDialog.setOnDismissListener { isResolvingError = false; SensorManager.connect() }
                errorDialog.show()
                isResolvingError = true
            }
        }
    }

    private class GPSLocationListener : LocationListener {
        override fun onLocationChanged(location: Location?) {
            location?.let {
                if (!SettingsController.isPanToMoveEnabled) setLocation(it)
            }
        }
    }

    /**
     * Posted on AppBus by setLocation for every accepted location.
     */
    data class DidUpdateLocationEvent(val location: Location)
}
