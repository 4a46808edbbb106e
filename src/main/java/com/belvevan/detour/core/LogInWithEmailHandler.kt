/*
 * Continues an email login once the token request returns. On success it refreshes the
 * authenticated user and passes the same completion along, so that step reports the final result.
 */
package com.belvevan.detour.core

import android.content.Context
import android.util.Log

import com.belvevan.detour.apiclient.models.User
import com.belvevan.detour.apiclient.models.auth.AccessToken
import com.belvevan.detour.apiclient.support.APIManager

internal class LogInWithEmailHandler(
    val completion: ((error: UserClient.UserClientError?) -> Unit)?,
    val context: Context?,
    val user: User
) : (AccessToken?, APIManager.ApiError?) -> Unit {

    override fun invoke(token: AccessToken?, error: APIManager.ApiError?) {
        // If logging in user has failed
        if (error != null || token == null) {
            val userClientError = UserClient.UserClientError.ApiError("Log in failed on authentication", error)
            Log.e(UserClient.TAG, userClientError.message, userClientError)
            completion?.invoke(userClientError)
            return
        }
        UserClient.refreshAuthenticatedUser(context, user, completion)
    }
}
