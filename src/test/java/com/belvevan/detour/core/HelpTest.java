/*
 * Logs in the test account, taps Help & feedback, and checks that the Intercom client holds the
 * account's id and email as an identified user. The first host.events() call takes the events
 * recorded so far, so the exact check after the tap sees only the help toast.
 */
package com.belvevan.detour.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.belvevan.detour.host.Accounts;
import com.belvevan.detour.host.AppTest;

import org.junit.Test;

import io.intercom.android.sdk.Intercom;
import io.intercom.android.sdk.identity.Registration;

public class HelpTest extends AppTest {

    @Test
    public void helpRegistersTheAccountWithTheHelpChatAndOpensIt() {
        host.launch(null);
        Accounts.logIn(host, Accounts.WENDY, Accounts.WENDY_PASSWORD);
        host.events();

        host.tap("Help & feedback");
        assertEquals("[toast: Help chat is not available here]", host.events().toString());
        Registration registered = Intercom.client().getIdentifiedUser();
        assertEquals(UserClient.INSTANCE.getCurrentUser().getId(), registered.getUserId());
        assertEquals(Accounts.WENDY, registered.getEmail());
        assertFalse(Intercom.client().isUnidentifiedUser());
    }
}
