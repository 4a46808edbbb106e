/*
 * Handles the device-token registration response. A successful status stores the token in Prefs
 * under the push-notification key, where RefreshAuthenticatedUserHandler reads it back after
 * login; failures are only logged.
 */
package com.belvevan.detour.core

import android.util.Log
import com.belvevan.detour.apiclient.services.DeviceService
import com.belvevan.detour.utils.Constants
import com.pixplicity.easyprefs.library.Prefs
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Handle device token registration API response.
 */
class RegisterDeviceTokenCallback(private val token : String) : Callback<DeviceService.DeviceToken> {

    override fun onResponse(call: Call<DeviceService.DeviceToken>?, response: Response<DeviceService.DeviceToken>?) {
        // The `!= true` check also treats a null response as a failure.
        if (response?.isSuccessful != true) {
            Log.e(UserClient.TAG, "Register device token failed " + response?.code() + ": " + response?.errorBody()?.string())
            return
        }

        // Save the token for reference
        Prefs.putString(Constants.PUSH_NOTIFICATION_INSTANCE_TOKEN_KEY, token)
        Log.i(UserClient.TAG, "Device token registered")
    }

    override fun onFailure(call: Call<DeviceService.DeviceToken>?, t: Throwable?) {
        Log.e(UserClient.TAG, "Register device token failed", t)
    }
}
