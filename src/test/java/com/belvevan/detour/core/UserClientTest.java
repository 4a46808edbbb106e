/*
 * Builds up an account's state through AppHost and then checks that UserClient's logOut removes
 * each part of it. The state is a logged-in session with a stored user key and access token, an
 * ownership acquired through an acquire link, a completed tour play state in Realm, and a
 * help-chat user registered by opening the Intercom messenger.
 */
package com.belvevan.detour.core;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.belvevan.detour.apiclient.models.TourPlayState;
import com.belvevan.detour.host.Accounts;
import com.belvevan.detour.host.AppTest;
import com.belvevan.detour.model.RealmManager;
import com.belvevan.detour.store.OwnershipStore;
import com.belvevan.detour.store.TourPlayStateStore;
import com.pixplicity.easyprefs.library.Prefs;

import org.junit.Test;

import io.intercom.android.sdk.Intercom;

public class UserClientTest extends AppTest {

    /** Logging out leaves nothing of the account: session, user, ownerships, play states, help-chat identity. */
    @Test
    public void logOutClearsEverythingOfTheAccount() {
        host.launch(null);
        Accounts.logIn(host, Accounts.WENDY, Accounts.WENDY_PASSWORD);
        // The link goes to RouterActivity as an ACTION_VIEW intent with this URI as its data, and
        // launch settles afterwards.
        host.launch("detour://open?action=acquire&tour_id=tour-old-harbour");
        TourPlayStateStore.INSTANCE.setComplete(true, "tour-old-harbour");
        IntercomManager.INSTANCE.presentMessenger();
        // The ownership and the play state arrive from background work, so until keeps settling
        // for up to 30 s of real time instead of asserting at once.
        host.until("the ownership and play state", () -> !OwnershipStore.INSTANCE.allOwnerships(true).isEmpty()
                && !RealmManager.getRealm().where(TourPlayState.class).findAll().isEmpty());
        // These prove that both keys were written, so the null checks after logOut show they were
        // removed.
        assertNotNull(Prefs.getString("USER_KEY", null));
        assertNotNull(Prefs.getString("ACCESS_TOKEN_KEY", null));

        UserClient.INSTANCE.logOut();
        // Runs the main-looper work that logOut queued and lets a second of simulated time pass.
        host.settle();
        assertNull(UserClient.INSTANCE.getCurrentUser());
        assertNull(Prefs.getString("USER_KEY", null));
        assertNull(Prefs.getString("ACCESS_TOKEN_KEY", null));
        assertTrue(OwnershipStore.INSTANCE.allOwnerships(true).isEmpty());
        assertTrue(RealmManager.getRealm().where(TourPlayState.class).findAll().isEmpty());
        assertNull(Intercom.client().getIdentifiedUser());
        // Together with the null identified user, this shows that no help-chat identity of either
        // kind remains.
        assertFalse(Intercom.client().isUnidentifiedUser());
    }
}
