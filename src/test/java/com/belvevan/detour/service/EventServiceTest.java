package com.belvevan.detour.service;

import static org.junit.Assert.assertNotNull;

import com.belvevan.detour.apiclient.models.Ownership;
import com.belvevan.detour.host.Accounts;
import com.belvevan.detour.host.AppTest;

import org.junit.Test;

import java.lang.reflect.Field;

public class EventServiceTest extends AppTest {

    /**
     * EventService keeps the ownership of the tour it reports on and drops it when the ownerships
     * change (here: they load at log-in), so the next event looks it up again.
     */
    @Test
    public void anOwnershipChangeReachesEventService() throws Exception {
        host.launch(null);
        Field kept = EventService.class.getDeclaredField("tourOwnership");
        kept.setAccessible(true);
        kept.set(null, new Ownership());
        assertNotNull(kept.get(null));

        Accounts.logIn(host, Accounts.WENDY, Accounts.WENDY_PASSWORD);
        host.until("the kept ownership to be dropped", () -> {
            try {
                return kept.get(null) == null;
            } catch (IllegalAccessException e) {
                throw new AssertionError(e);
            }
        });
    }
}
