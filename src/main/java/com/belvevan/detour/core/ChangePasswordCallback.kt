/*
 * Handles the Retrofit reply to a password change and reports the outcome through an optional
 * completion. On success it first updates the held user from the server's copy.
 */
package com.belvevan.detour.core

import android.util.Log

import com.belvevan.detour.apiclient.models.User

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

internal class ChangePasswordCallback(val completion: ((error: UserClient.UserClientError?) -> Unit)?, val user: User) : Callback<User> {
    override fun onResponse(call: Call<User>?, response: Response<User>?) {
        val responseUser = response?.body()
        // A missing response, a non-2xx status and an empty body all count as failure.
        if (response == null || !response.isSuccessful || responseUser == null) {
            val userClientError = UserClient.UserClientError.createApiError(response)
            Log.e(UserClient.TAG, userClientError.message, userClientError)
            completion?.invoke(userClientError)
            return
        }
        // The local user is updated before the completion runs, so the callback sees the new
        // values.
        user.updateFromUser(responseUser)
        completion?.invoke(null)
    }

    override fun onFailure(call: Call<User>?, t: Throwable?) {
        completion?.invoke(UserClient.UserClientError.ApiError(cause = t))
    }
}
