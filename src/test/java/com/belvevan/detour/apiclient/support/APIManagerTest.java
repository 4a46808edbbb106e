package com.belvevan.detour.apiclient.support;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.belvevan.detour.apiclient.models.auth.AccessToken;
import com.belvevan.detour.host.Accounts;
import com.belvevan.detour.host.AppTest;
import com.pixplicity.easyprefs.library.Prefs;

import org.junit.Test;

import java.io.IOException;
import java.lang.reflect.Field;
import java.util.concurrent.atomic.AtomicReference;

import kotlin.Unit;
import retrofit2.Response;

public class APIManagerTest extends AppTest {

    /** An expired token is renewed before the call goes out; one the server refuses, after the 401. */
    @Test
    public void theKeptTokenIsRenewedWhenExpiredOrRefused() throws Exception {
        AccessToken first = logIn(Accounts.WENDY_PASSWORD).get();
        first.setCreatedAt(System.currentTimeMillis() / 1000 - first.getExpiresIn() - 1);

        assertEquals(200, currentUser().code());
        AccessToken second = kept();
        assertNotEquals(first.getAccessToken(), second.getAccessToken());
        assertTrue(!second.isExpired());

        keep(new AccessToken("refused", "bearer", second.getRefreshToken(), 7200L, System.currentTimeMillis() / 1000));
        assertEquals(200, currentUser().code());
        assertNotEquals("refused", kept().getAccessToken());
        assertNotEquals(second.getAccessToken(), kept().getAccessToken());
    }

    /** Wrong credentials are Unauthorized; a refused refresh forgets the token, and the call goes without one. */
    @Test
    public void refusalsAreUnauthorized() throws Exception {
        AtomicReference<APIManager.ApiError> error = new AtomicReference<>();
        APIManager.INSTANCE.authenticate(Accounts.WENDY, "harbour-walk-2", (token, apiError) -> {
            error.set(apiError);
            return Unit.INSTANCE;
        });
        host.until("the refusal", () -> error.get() != null);
        assertTrue(error.get().toString(), error.get() instanceof APIManager.ApiError.Unauthorized);

        logIn(Accounts.WENDY_PASSWORD);
        keep(new AccessToken("refused", "bearer", "refused-too", 7200L, System.currentTimeMillis() / 1000));
        assertEquals(401, currentUser().code());
        assertNull(kept());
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

    private static Field keptField() throws NoSuchFieldException {
        Field field = APIManager.class.getDeclaredField("accessToken");
        field.setAccessible(true);
        return field;
    }

    private static AccessToken kept() throws ReflectiveOperationException {
        return (AccessToken) keptField().get(null);
    }

    private static void keep(AccessToken token) throws ReflectiveOperationException {
        keptField().set(null, token);
    }
}
