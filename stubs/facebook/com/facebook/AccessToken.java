// Stand-in for the Facebook SDK (a sign-in service this host lacks): no one is signed in, so there is no current token and none to refresh.
package com.facebook;

import android.os.Handler;
import android.os.Looper;

public final class AccessToken {
    private static AccessToken current;

    private final String token;

    public AccessToken(String token) {
        this.token = token;
    }

    public String getToken() {
        return token;
    }

    public static AccessToken getCurrentAccessToken() {
        return current;
    }

    public static void setCurrentAccessToken(AccessToken accessToken) {
        current = accessToken;
    }

    /** There is no sign-in service to renew a token, so the refresh fails (on the main thread). */
    public static void refreshCurrentAccessTokenAsync(final AccessTokenRefreshCallback callback) {
        new Handler(Looper.getMainLooper()).post(() ->
                callback.OnTokenRefreshFailed(new FacebookException("The Facebook sign-in service is not available")));
    }

    public interface AccessTokenRefreshCallback {
        void OnTokenRefreshed(AccessToken accessToken);

        void OnTokenRefreshFailed(FacebookException exception);
    }
}
