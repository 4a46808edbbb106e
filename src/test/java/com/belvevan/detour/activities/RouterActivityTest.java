/*
 * Checks where each kind of link handled by RouterActivity lands. Store, acquire, tour_player and
 * tour_picker actions open their screens, and an unknown tour or action falls back to
 * MainActivity. Referral links ask guests to sign up and leave signed-in users on the Library.
 * Each test launches through the shared host, then reads the top activity's simple class name and
 * the screen text. Accounts reads server-side state such as the referrer's tour credits, and
 * signUp fills the account form used by the referral tests.
 */
package com.belvevan.detour.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;

import com.belvevan.detour.apiclient.models.User;
import com.belvevan.detour.core.UserClient;
import com.belvevan.detour.host.Accounts;
import com.belvevan.detour.host.AppHost;
import com.belvevan.detour.host.AppTest;
import com.google.gson.JsonElement;
import com.pixplicity.easyprefs.library.Prefs;
import org.junit.Test;

import java.util.List;
import java.util.concurrent.locks.LockSupport;

/** J1 launch and route, J2 acquire from a link, J3 referral: the links RouterActivity takes in. */
public class RouterActivityTest extends AppTest {

    @Test
    public void storeLinkOpensTheStoreOnTheMarketItNames() {
        host.launch("https://www.guidedwalks.example/open?action=store&market_id=market-northfield");

        assertEquals("MarketDetailActivity", host.top().getClass().getSimpleName());
        String screen = host.screen();
        assertTrue(screen, screen.contains("Maritime Museum"));
        assertFalse(screen, screen.contains("Old Harbour Walk"));
    }

    @Test
    public void storeLinkOnAFreshInstallShowsTheTourItNames() {
        // No launch(null) comes before this, so the link is the first thing the app handles.
        host.launch("detour://open?action=store&tour_id=tour-lighthouse-trail");

        assertEquals("TourDetailActivity", host.top().getClass().getSimpleName());
        String screen = host.screen();
        assertTrue(screen, screen.contains("Lighthouse Trail") && screen.contains("Eastharbour") && screen.contains("5 minutes"));
    }

    @Test
    public void acquireLinkAddsTheTourToTheLibraryAndOpensIt() {
        host.launch("detour://open?action=acquire&tour_id=tour-old-harbour");

        assertTrue(host.events().contains("toast: Old Harbour Walk was added to your library."));
        assertEquals("TourPlayerActivity", host.top().getClass().getSimpleName());
        // Going back from the player reaches MainActivity, which now lists the tour, so the
        // acquire both stored the tour and opened it.
        host.back();
        assertEquals("MainActivity", host.top().getClass().getSimpleName());
        assertTrue(host.screen(), host.screen().contains("Old Harbour Walk"));
    }

    @Test
    public void referralLinkAsksToSignUpAndEarnsTheFriendACreditOnceTheTourIsTaken() throws InterruptedException {
        host.launch("https://links.walkingtours.example/?referral_code=WENDY7&referrer_name=Wendy");
        assertTrue(host.screen(), host.screen().contains("Wendy invited you. Create an account to get started."));
        signUp(host);
        host.launch("detour://open?action=acquire&tour_id=tour-old-harbour");
        // After the sign-up from the referral and the acquire, the referrer holds one credit; the
        // walk below must raise this to two.
        assertEquals(1, Accounts.account(Accounts.WENDY, Accounts.WENDY_PASSWORD).get("tour_credits").getAsInt());

        // The first stop heard, and the walk to the next one, which takes the walker a while: the
        // tour's progress, which the app keeps for five seconds of wall-clock time, is a third.
        host.location(48.5, -3.5).tap("@start_tour_button").waitFor("ScenePlayerActivity").waitSeconds(5);
        // The sleep lets five seconds of real time pass on top of the host's own wait, matching
        // the wall-clock window the comment above describes.
        Thread.sleep(5_000);
        // These coordinates are the ones ScenePlayerTest uses to reach the Fish Market stop;
        // arriving there moves the tour's progress.
        host.location(48.5004, -3.4986);

        assertEquals(2, Accounts.account(Accounts.WENDY, Accounts.WENDY_PASSWORD).get("tour_credits").getAsInt());
    }

    @Test
    public void aGuestOpeningAReferralLinkIsCreatedWithTheFriendsCode() {
        // As on a busy phone, the main thread stalls once the guest's account is queued, so the queued
        // request goes out before the rest of the link is handled.
        SharedPreferences.OnSharedPreferenceChangeListener slowPhone = (preferences, key) -> {
            // The listener sees every preference change, but only the key ending in
            // .firstbranchcallbackdone is slowed: 2_000_000_000 ns is two seconds.
            if (key.endsWith(".firstbranchcallbackdone")) LockSupport.parkNanos(2_000_000_000L);
        };
        // Registering before the launch makes the stall happen while the link is being handled.
        Prefs.getPreferences().registerOnSharedPreferenceChangeListener(slowPhone);
        host.launch("https://links.walkingtours.example/?referral_code=WENDY7&referrer_name=Wendy");

        // A token can be had with User.anonymousPassword only if the guest account exists on the
        // server.
        String guest = Accounts.accessToken(UserClient.INSTANCE.getCurrentUser().getEmail(), User.anonymousPassword);
        // The server's answer is the received referral, and its sender_name shows which friend's
        // code the guest was created with.
        JsonElement referral = Accounts.request("PUT", "v2/users/me/referrals/received", guest, "{\"status\":\"signed_up\"}");
        assertEquals("Wendy Walker", referral.getAsJsonObject().get("sender_name").getAsString());
    }

    @Test
    public void eachActionOpensItsScreen() {
        // A plain launch with no link comes first, so the links that follow reach an app that is
        // already running.
        host.launch(null);
        host.launch("detour://open?action=store&tour_id=tour-old-harbour");
        assertEquals("TourDetailActivity", host.top().getClass().getSimpleName());
        assertTrue(host.screen(), host.screen().contains("Old Harbour Walk"));

        host.launch("detour://open?action=tour_player&tour_id=tour-old-harbour");
        assertEquals("TourPlayerActivity", host.top().getClass().getSimpleName());

        // A tour_picker action with a market_id opens the same market screen as a store link does.
        host.launch("https://links.walkingtours.example/?action=tour_picker&market_id=market-northfield");
        assertEquals("MarketDetailActivity", host.top().getClass().getSimpleName());
        assertTrue(host.screen(), host.screen().contains("Maritime Museum"));

        // A tour the app does not know, or an action it does not know, leads to the Library.
        host.launch("detour://open?action=tour_player&tour_id=tour-nowhere");
        assertEquals("MainActivity", host.top().getClass().getSimpleName());
        host.launch("detour://open?action=explore&tour_id=tour-old-harbour");
        assertEquals("MainActivity", host.top().getClass().getSimpleName());
    }

    @Test
    public void referralLinksAskGuestsToSignUpAndSignedInUsersLandOnTheLibrary() {
        // With no referrer_name, the welcome text falls back to a phrase that names no one.
        host.launch("https://links.walkingtours.example/?referral_code=WENDY7");
        assertTrue(host.screen(), host.screen().contains("A friend invited you."));
        signUp(host);

        host.launch(null);
        assertEquals("MainActivity", host.top().getClass().getSimpleName());
        // The result is dropped, so the list read after the next launch holds only that launch's
        // events.
        host.events();
        host.launch("https://links.walkingtours.example/?referral_code=WENDY7&referrer_name=Wendy");
        List<String> events = host.events();
        assertEquals(events.toString(), "MainActivity", host.top().getClass().getSimpleName());
        // The user is already signed in, so the referral link must not open AuthenticateActivity.
        assertFalse(events.toString(), events.contains("screen: AuthenticateActivity"));
    }

    /**
     * Fills each sign-up field by its view id, then submits. The caller must already be on a
     * screen that shows a Sign up button.
     */
    static void signUp(AppHost host) {
        host.tap("Sign up");
        host.type("@first_name_field", "Rita");
        host.type("@last_name_field", "Reed");
        host.type("@email_field", "rita.reed@example.com");
        host.type("@postal_code_field", "29000");
        host.type("@password_field", "rita-walks-1");
        host.tap("Create account");
    }
}
