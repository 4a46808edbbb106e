/*
 * Defines a closed set of exception types for store failures, each with an optional message and
 * cause. The companion factory builds an InvalidResponse whose message includes the Retrofit
 * response's error body text, which becomes "null" when there is no response or no body.
 */
package com.belvevan.detour.store

import retrofit2.Response

// Base class for StoreErrors
sealed class StoreError(message: String? = null, cause: Throwable? = null) : Exception(message, cause) {

    // Invalid Retrofit response
    class InvalidResponse(val response: Response<*>?, message: String? = null, cause: Throwable? = null) : StoreError(message, cause)

    class HTTPClientException(message: String? = null, cause: Throwable? = null) : StoreError(message, cause)

    class RealmException(message: String? = null, cause: Throwable? = null) : StoreError(message, cause)

    class InvalidParameters(message: String? = null, cause: Throwable? = null) : StoreError(message, cause)

    class NoUser(message: String? = null, cause: Throwable? = null) : StoreError(message, cause)

    companion object {
        fun createInvalidResponse(response: Response<*>?, cause: Throwable? = null): InvalidResponse {
            // Calling string() drains the OkHttp error body, so later readers of the kept response
            // see no text.
            return InvalidResponse(response, "Response failed ${response?.errorBody()?.string()}", cause)
        }
    }
}
