package com.belvevan.detour.core

import android.content.Context
import android.util.Log
import com.belvevan.detour.apiclient.models.User
import com.belvevan.detour.apiclient.models.auth.AccessToken
import com.belvevan.detour.apiclient.support.APIManager

/**
 * Handle log in result with facebook auth token.
 * After a successful result the current user information should be refreshed.
 */
internal class LogInWithFacebookTokenHandler constructor(
    private val completion: ((UserClient.UserClientError?) -> Unit)?,
    private val context: Context?,
    private val user: User
) : (AccessToken?, APIManager.ApiError?) -> Unit {

    override fun invoke(token: AccessToken?, error: APIManager.ApiError?) {
        // A missing token counts as failure even without an error, so completion then gets an
        // ApiError whose cause is null.
        if (error != null || token == null) {
            val err = UserClient.UserClientError.ApiError(
                message = "Log in failed with facebook authentication",
                cause = error)
            Log.e(UserClient.TAG, err.message, err)
            // On failure the user is not refreshed and no logged-in event is posted.
            completion?.invoke(err)
        } else {
            // Let's refresh the authenticated user, immediately that we have the authentication token...
            UserClient.refreshAuthenticatedUser(context, user, completion)
        }
    }
}
