/*
 * Exercises APIManager's token handling against the stub API. Logging in keeps an AccessToken in
 * Prefs under ACCESS_TOKEN_KEY. The tests then age or spoil the token they got from logIn and call
 * the current-user service, expecting the token to be renewed, or dropped, before the request goes
 * out. host.until waits for callbacks that arrive asynchronously.
 */
package com.belvevan.detour.apiclient.support;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.belvevan.detour.apiclient.models.auth.AccessToken;
import com.belvevan.detour.host.Accounts;
import com.belvevan.detour.host.AppTest;
import com.google.gson.Gson;
import com.pixplicity.easyprefs.library.Prefs;

import org.junit.Test;

import java.io.IOException;
import java.util.concurrent.atomic.AtomicReference;

import kotlin.Unit;
import retrofit2.Response;

public class APIManagerTest extends AppTest {

    /** An expired token is renewed before the call goes out. */
    @Test
    public void theKeptTokenIsRenewedWhenExpired() throws Exception {
        AccessToken first = logIn(Accounts.WENDY_PASSWORD).get();
        // Moves the creation time back one second more than the token's lifetime in seconds, so
        // the token is just past expiry.
        first.setCreatedAt(System.currentTimeMillis() / 1000 - first.getExpiresIn() - 1);

        assertEquals(200, currentUser().code());
        AccessToken second = kept();
        assertNotEquals(first.getAccessToken(), second.getAccessToken());
        assertTrue(!second.isExpired());
    }

    /** Wrong credentials are Unauthorized; a refused refresh forgets the token, and the call goes without one. */
    @Test
    public void refusalsAreUnauthorized() throws Exception {
        // The callback arrives asynchronously. An AtomicReference carries the error back, and
        // host.until waits for it. The lambda returns Unit because the callback is a Kotlin
        // function.
        AtomicReference<APIManager.ApiError> error = new AtomicReference<>();
        APIManager.INSTANCE.authenticate(Accounts.WENDY, "harbour-walk-2", (token, apiError) -> {
            error.set(apiError);
            return Unit.INSTANCE;
        });
        host.until("the refusal", () -> error.get() != null);
        assertTrue(error.get().toString(), error.get() instanceof APIManager.ApiError.Unauthorized);

        AccessToken kept = logIn(Accounts.WENDY_PASSWORD).get();
        // A refresh token the server refuses, together with a creation time of zero that makes the
        // token long expired, forces a refresh that fails.
        kept.setRefreshToken("refused");
        kept.setCreatedAt(0L);
        assertEquals(401, currentUser().code());
        assertNull(Prefs.getString("ACCESS_TOKEN_KEY", null));
    }

    private AtomicReference<AccessToken> logIn(String password) {
        AtomicReference<AccessToken> result = new AtomicReference<>();
        APIManager.INSTANCE.authenticate(Accounts.WENDY, password, (token, apiError) -> {
            result.set(token);
            return Unit.INSTANCE;
        });
        host.until("the token", () -> result.get() != null);
        return result;
    }

    private static Response<?> currentUser() throws IOException {
        return APIManager.INSTANCE.getUserService().getCurrentUser("me").execute();
    }

    /**
     * Reads the token back as stored in Prefs rather than the one in memory, to check what was
     * kept.
     */
    private static AccessToken kept() {
        return new Gson().fromJson(Prefs.getString("ACCESS_TOKEN_KEY", null), AccessToken.class);
    }
}
