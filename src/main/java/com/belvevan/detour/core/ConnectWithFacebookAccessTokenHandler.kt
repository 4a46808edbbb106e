/*
 * Tries to log in with a Facebook access token, and creates a user locally instead when the login
 * fails with an Unauthorized cause.
 */
package com.belvevan.detour.core

import android.content.Context

import com.belvevan.detour.apiclient.support.APIManager
import com.facebook.AccessToken

internal class ConnectWithFacebookAccessTokenHandler(
    val context: Context?,
    val localCreateUser: (token: String) -> Unit,
    val completion: ((result: UserClient.FacebookConnectResult) -> Unit)?
) : (AccessToken) -> Unit {

    override fun invoke(token: AccessToken) {
        UserClient.logInWithFacebookToken(context, token.token) { error ->
            when {
                // This path does not call the completion; localCreateUser gets the raw token
                // string and reports the result itself. A null error falls to the else branch as
                // success.
                error?.cause is APIManager.ApiError.Unauthorized ->
                    localCreateUser(token.token)
                else ->
                    completion?.invoke(UserClient.FacebookConnectResult.fromOptionalError(error))
            }
        }
    }
}
