/*
 * On a successful update response, copies the returned fields into UserClient.currentUser rather
 * than the user passed in, and saves that user to preferences. It then reports success and posts
 * UserRefreshed carrying the passed user.
 */
package com.belvevan.detour.core

import android.util.Log
import com.belvevan.detour.apiclient.models.User
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Callback for handling user update request responses.
 */
class UpdateCurrentUserCallback internal constructor(
    private val completion: ((UserClient.UserClientError?) -> Unit)?,
    private val user: User
) : Callback<User> {

    override fun onResponse(call: Call<User>?, response: Response<User>?) {
        val updatedUser = response?.body()
        // A null response, an error status or an empty body are all turned into an API error by
        // createApiError.
        if (response?.isSuccessful != true || updatedUser == null) {
            val err = UserClient.UserClientError.createApiError(response)
            Log.e(UserClient.TAG, err.message, err)
            completion?.invoke(err)
            return
        }

        // Update current user members
        UserClient.currentUser?.updateFromUser(updatedUser)
        UserClient.saveUserToPreferences(UserClient.currentUser)

        // Update completed
        completion?.invoke(null)
        // Posted only after completion has run.
        UserClient.postNotification(UserClient.Event.UserRefreshed(user))
    }

    override fun onFailure(call: Call<User>?, t: Throwable?) {
        val err = UserClient.UserClientError.ApiError(cause = t)
        Log.e(UserClient.TAG, err.message, err)
        completion?.invoke(err)
    }
}
