/*
 * Handles the re-authentication made with the old password. An API error becomes an
 * InvalidParameters error for completion; otherwise UserClient.changePassword runs with the new
 * password and the same completion.
 */
package com.belvevan.detour.core

import android.util.Log
import com.belvevan.detour.apiclient.models.auth.AccessToken
import com.belvevan.detour.apiclient.support.APIManager

internal class UpdatePasswordHandler(
    private val completion: ((UserClient.UserClientError?) -> Unit)?,
    private val password: String
) : (AccessToken?, APIManager.ApiError?) -> Unit {

    override fun invoke(token: AccessToken?, error: APIManager.ApiError?) {
        // Only the error is checked, so a null token with no error still goes on to change the
        // password.
        if (error != null) {
            val err = UserClient.UserClientError.InvalidParameters(
                    "Failed to authenticate with old password", error)
            Log.e(UserClient.TAG, err.message, err)
            completion?.invoke(err)
            return
        }
        UserClient.changePassword(password, completion)
    }
}
