/*
 * Handles the response to a user fetch. On success it merges the returned fields into the user
 * passed in, then asks UserClient for a referral link. Only when that lookup calls back does it
 * report success and post a UserRefreshed event. A failed link lookup is only logged and still
 * counts as a successful refresh.
 */
package com.belvevan.detour.core

import android.content.Context
import android.util.Log
import com.belvevan.detour.apiclient.models.User
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Callback for handling user refresh request responses.
 */
class RefreshUserCallback internal constructor(
    private val completion: ((UserClient.UserClientError?) -> Unit)?,
    private val userToRefresh: User,
    private val context: Context?
) : Callback<User> {

    override fun onResponse(call: Call<User>?, response: Response<User>?) {
        val updatedUser = response?.body()
        // A null response, an error status or an empty body all take the failure branch below.
        if (response != null && response.isSuccessful && updatedUser != null) {
            // Update current user members
            userToRefresh.updateFromUser(updatedUser)
            UserClient.createBranchReferralLinkIfNeeded(
                context, userToRefresh, { link, err ->
                if (link != null && err == null) {
                    // The link is kept only when one came back with no error, but completion runs
                    // in both cases.
                    userToRefresh.referralLink = link
                }

                if (err != null) {
                    // Just warn.
                    Log.w(UserClient.TAG, "Ignoring error", err)
                }

                // Refresh completed.
                completion?.invoke(null)
                UserClient.postNotification(UserClient.Event.UserRefreshed(userToRefresh))
            })
        } else {
            val code = response?.code()
            // A null response gives a null code, so no logout happens. Only these three statuses
            // end the session before the error is reported.
            if (code == 400 || code == 401 || code == 403) {
                UserClient.logOut()
            }

            val err = UserClient.UserClientError.createApiError(response)
            Log.e(UserClient.TAG, err.message, err)
            completion?.invoke(err)
        }
    }

    /**
     * A transport failure is reported without logging out, unlike a 400, 401 or 403 response.
     */
    override fun onFailure(call: Call<User>?, t: Throwable?) {
        val err = UserClient.UserClientError.ApiError(cause = t)
        Log.e(UserClient.TAG, "GET user request failed", err)
        completion?.invoke(err)
    }
}
