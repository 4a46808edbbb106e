package com.belvevan.detour.core

import android.app.Activity
import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import android.support.design.widget.Snackbar
import android.support.v4.app.ActivityCompat
import android.support.v4.app.Fragment
import android.view.View

object PermissionsHelper {

    fun askPermissionIfNecessary(
            activity: Activity?,
            permissions: Array<String>,
            rationale: String,
            rationaleParentView: View, requestCode: Int
    ): Boolean {
        // Below M, permissions are granted at install time, so there is nothing to request.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // With no activity, nothing is requested and false is returned.
            if (activity == null) {
                return false
            }
            val permissionsToRequest = arrayListOf<String>()
            var shouldShowRationale = false
            for (permission in permissions) {
                // Only permissions not yet granted are requested. A rationale is shown if any one
                // of them calls for it.
                if (activity.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                    permissionsToRequest.add(permission)
                    if (activity.shouldShowRequestPermissionRationale(permission)) {
                        shouldShowRationale = true
                    }
                }
            }

            // check to see if we need to request any permissions
            if (permissionsToRequest.size == 0) {
                return true
            }

            val permissionsToRequestArray = permissionsToRequest.toTypedArray()
            // show the rationale first if needed, otherwise request right away
            if (shouldShowRationale) {
                // The snackbar never times out, and the request is only made when the user taps
                // OK.
                Snackbar.make(
                        rationaleParentView,
                        rationale,
                        Snackbar.LENGTH_INDEFINITE
                )
                        .setAction(android.R.string.ok, {
                            activity.requestPermissions(
                                    permissionsToRequestArray,
                                    requestCode
                            )
                        }).show()
            } else {
                activity.requestPermissions(permissionsToRequestArray, requestCode)
            }
            // false means a request is pending or was skipped. The outcome arrives through
            // onRequestPermissionsResult with requestCode.
            return false
        } else {
            return true
        }
    }

    fun areLocationPermissionsGranted(context: Context) = ActivityCompat.checkSelfPermission(
            context,
            android.Manifest.permission.ACCESS_FINE_LOCATION
    ) == PackageManager.PERMISSION_GRANTED


    fun shouldShowLocationRequestPermissionsRationale(activity: Activity) =
            ActivityCompat.shouldShowRequestPermissionRationale(
                    activity,
                    android.Manifest.permission.ACCESS_FINE_LOCATION
            )

    fun shouldAskForLocationPermissions(activity: Activity) : Boolean {
        val locationPermissionsGranted = areLocationPermissionsGranted(activity)
        val shouldShowLocationRequestPermissionRationale =
                shouldShowLocationRequestPermissionsRationale(activity)

        if (locationPermissionsGranted) {
            // user has granted permissions, no reason to ask them for permissions
            return false
        } else if (!locationPermissionsGranted && !SettingsController.hasAskedForLocationPermissions) {
            // user haven't been asked before, so ask them
            return true
        } else if (!locationPermissionsGranted &&
                SettingsController.hasAskedForLocationPermissions &&
                shouldShowLocationRequestPermissionRationale) {
            // we asked before and the system still allows showing a rationale, so ask again
            return true
        } else {// user denied us from getting permissions
            // Here the user was asked before and the system gives no rationale, which is the state
            // after a "don't ask again" denial.
            return false
        }
    }

    fun requestLocationPermissions(activity: Activity, requestCode: Int) {
        ActivityCompat.requestPermissions(
                activity,
                arrayOf(android.Manifest.permission.ACCESS_FINE_LOCATION),
                requestCode
        )
        // The flag is set as soon as the request is issued, whatever the user answers.
        SettingsController.hasAskedForLocationPermissions = true
    }

    fun requestLocationPermissions(fragment: Fragment, requestCode: Int) {
        // Calling the fragment's own method sends the result to that fragment's
        // onRequestPermissionsResult.
        fragment.requestPermissions(
                arrayOf(android.Manifest.permission.ACCESS_FINE_LOCATION),
                requestCode
        )
        SettingsController.hasAskedForLocationPermissions = true
    }

    /**
     * Returns true if the location permission was part of the request and nothing was denied.
     *
     * @param permissions permissions that were asked for
     * @param grantResults the results of asking for permissions
     */
    fun handleRequestPermissionsResult(permissions: Array<out String>, grantResults: IntArray): Boolean {
        // check to see if this call was for permissions we actually asked for

        val permissionsContainLocation = permissions.contains(android.Manifest.permission.ACCESS_FINE_LOCATION)

        if (!permissionsContainLocation) {
            return false
        } else {
            // fail if the user rejected any of the permissions
            val userDenied = grantResults.any { it == PackageManager.PERMISSION_DENIED }

            return !userDenied
        }
    }
}
