/*
 * Maps the Facebook SDK's three login outcomes to connect results: cancel becomes Cancel, an SDK
 * error becomes Error, and success passes the access token on to handleAccessToken.
 */
package com.belvevan.detour.core

import android.util.Log

import com.facebook.AccessToken
import com.facebook.FacebookCallback
import com.facebook.FacebookException
import com.facebook.login.LoginResult

internal class FacebookConnectCallback(
    val completion: ((result: UserClient.FacebookConnectResult) -> Unit)?,
    val handleAccessToken: (token: AccessToken) -> Unit
) : FacebookCallback<LoginResult> {

    /**
     * The ApiError built here is only logged as a warning; the completion receives a plain Cancel.
     */
    override fun onCancel() {
        val error = UserClient.UserClientError.ApiError("Cancelled")
        Log.w(UserClient.TAG, error.message, error)
        completion?.invoke(UserClient.FacebookConnectResult.Cancel())
    }

    override fun onSuccess(result: LoginResult?) {
        val token = result?.accessToken
        // With a token, reporting is left to handleAccessToken; a success without a token is
        // reported as an Error.
        if (token != null) {
            handleAccessToken(token)
        } else {
            completion?.invoke(
                UserClient.FacebookConnectResult.Error(
                    UserClient.UserClientError.ApiError("Facebook connect succeeded, but access token is null")
                )
            )
        }
    }

    override fun onError(facebookException: FacebookException?) {
        val error = UserClient.UserClientError.ApiError("Failed to log in with Facebook", facebookException)
        Log.e(UserClient.TAG, error.message, error)
        completion?.invoke(UserClient.FacebookConnectResult.Error(error))
    }
}
