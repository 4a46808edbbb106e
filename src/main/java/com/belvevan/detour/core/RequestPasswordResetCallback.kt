package com.belvevan.detour.core

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Callback handling user response to request password reset.
 */
class RequestPasswordResetCallback(private val completion: ((UserClient.UserClientError?) -> Unit)?) : Callback<Any> {

    override fun onResponse(call: Call<Any>?, response: Response<Any>?) {
        // Always fire completion closure, but do nothing.
        completion?.invoke(null)
    }

    /**
     * Only a failure without an HTTP response reaches completion as an error; error statuses
     * report null.
     */
    override fun onFailure(call: Call<Any>?, t: Throwable?) {
        completion?.invoke(UserClient.UserClientError.ApiError(cause = t))
    }
}
