package com.belvevan.detour.core

import com.facebook.AccessToken
import com.facebook.FacebookException

/**
 * Callback from the facebook SDK after a token refresh: refreshes the user on success,
 * logs out on failure.
 */
class RefreshCurrentUserCallback(private val internalRefreshUser: Function0<Unit>) : AccessToken.AccessTokenRefreshCallback {

    /**
     * The refreshed token itself is not used; only the user refresh runs.
     */
    override fun OnTokenRefreshed(accessToken: AccessToken?) {
        internalRefreshUser.invoke()
    }

    /**
     * Any refresh failure logs the user out, whatever the exception.
     */
    override fun OnTokenRefreshFailed(exception: FacebookException?) {
        UserClient.logOut()
    }
}
