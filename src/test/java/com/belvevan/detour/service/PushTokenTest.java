package com.belvevan.detour.service;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.belvevan.detour.host.Accounts;
import com.belvevan.detour.host.AppTest;
import com.belvevan.detour.utils.Constants;
import com.pixplicity.easyprefs.library.Prefs;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.util.Collections;

public class PushTokenTest extends AppTest {

    /**
     * The push service hands the token to the app's messaging service when it starts it: the help
     * chat gets it at once, the server (PUT /v2/devices; the app keeps it once the server took it)
     * when a user is logged in.
     */
    @Test
    public void theTokenReachesTheServerForALoggedInUser() {
        host.launch(null);
        String token = RuntimeEnvironment.getApplication()
                .getSharedPreferences("com.google.firebase.messaging", Context.MODE_PRIVATE).getString("token", null);
        assertNotNull(token);
        host.until("the help chat's token", () -> ShadowLog.getLogsForTag("IntercomPushClient").stream()
                .anyMatch(log -> log.msg.contains(token)));
        assertNull(Prefs.getString(Constants.PUSH_NOTIFICATION_INSTANCE_TOKEN_KEY, null));

        Accounts.logIn(host, Accounts.WENDY, Accounts.WENDY_PASSWORD);
        host.push(Collections.singletonMap("message", "A new tour is out"));
        host.until("the registered token", () -> token.equals(Prefs.getString(Constants.PUSH_NOTIFICATION_INSTANCE_TOKEN_KEY, null)));
    }
}
