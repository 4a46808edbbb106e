package com.belvevan.detour.store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.belvevan.detour.activities.library.LibraryScreen;
import com.belvevan.detour.apiclient.models.TourMetadata;
import com.belvevan.detour.apiclient.models.TourPlayState;
import com.belvevan.detour.host.Accounts;
import com.belvevan.detour.host.AppTest;
import com.belvevan.detour.model.RealmManager;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

import io.realm.RealmList;

/** J27: the walked state of the user's tours, kept on the server and loaded with the Library. */
public class TourPlayStateSyncTest extends AppTest {

    private static JsonObject serverPlayState(String token, String tourId) {
        for (JsonElement state : Accounts.request("GET", "v2/users/me/tour_play_states", token, null).getAsJsonArray()) {
            if (tourId.equals(state.getAsJsonObject().get("tour_id").getAsString())) return state.getAsJsonObject();
        }
        return null;
    }

    @Test
    public void walkedStatesLoadWithTheLibraryAndChangesReachTheServer() {
        String token = Accounts.accessToken(Accounts.WENDY, Accounts.WENDY_PASSWORD);
        Accounts.request("POST", "v2/users/me/ownerships", token, "{\"sku\":\"tour-old-harbour\",\"ownership_type\":\"permanent\",\"payment_source\":\"none\"}");
        Accounts.request("PUT", "v2/users/me/tour_play_states/tour-old-harbour", token, "{\"is_complete\":true}");

        host.launch(null);
        Accounts.logIn(host, Accounts.WENDY, Accounts.WENDY_PASSWORD);
        host.waitSeconds(60);
        host.tap("Library");
        host.tap("Unwalked");
        assertFalse(LibraryScreen.shownTab(host).contains("Old Harbour Walk"));

        host.tap("All tours");
        LibraryScreen.tapInCell(host, "Old Harbour Walk", "more_button");
        host.tap("Mark as unwalked");
        long giveUp = System.nanoTime() + 30_000_000_000L;
        while (serverPlayState(token, "tour-old-harbour").get("is_complete").getAsBoolean() && System.nanoTime() < giveUp) {
            host.settle(100);
        }
        assertFalse(serverPlayState(token, "tour-old-harbour").get("is_complete").getAsBoolean());
    }

    private static TourPlayState localPlayState(String tourId) {
        return RealmManager.getRealm().where(TourPlayState.class).equalTo("tourId", tourId).findFirst();
    }

    private static final String RUN_STARTED = "Starting to run sync task";
    private static final String REFUSED = "Response failed";

    private static int logged(String prefix) {
        int count = 0;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("TourPlayStateStore")) {
            if (item.msg.startsWith(prefix)) count++;
        }
        return count;
    }

    @Test
    public void aPlayStateTheServerRefusesStaysDirtyAndIsRetriedEveryFiveSecondsUpToTheLimit() {
        host.launch(null);
        host.tap("Old Harbour Walk");
        host.tap("Free");
        // A tour this device still knows that the server no longer has: its play state is refused.
        RealmManager.getRealm().executeTransaction(realm -> {
            TourMetadata withdrawn = realm.copyFromRealm(TourStore.INSTANCE.tourForIdentifier("tour-old-harbour"));
            withdrawn.setId("tour-withdrawn");
            withdrawn.setRevisions(new RealmList<>());
            realm.copyToRealmOrUpdate(withdrawn);
        });

        TourPlayStateStore.INSTANCE.setComplete(true, "tour-withdrawn");
        TourPlayStateStore.INSTANCE.setComplete(true, "tour-old-harbour");
        // The new play state is clean until the background write marks it complete and dirty, and
        // clean again once the sync's write lands: both flags are read in one transaction, so that
        // neither write is seen half-way.
        long giveUp = System.nanoTime() + 30_000_000_000L;
        boolean[] completeAndClean = {false};
        while (!completeAndClean[0] && System.nanoTime() < giveUp) {
            host.settle(100);
            RealmManager.getRealm().executeTransaction(realm -> completeAndClean[0] =
                    localPlayState("tour-old-harbour").isComplete() && !localPlayState("tour-old-harbour").isDirty());
        }
        assertFalse(localPlayState("tour-old-harbour").isDirty());
        assertTrue(localPlayState("tour-old-harbour").isComplete());
        assertTrue(localPlayState("tour-withdrawn").isDirty());

        // Each retry runs on the store's own threads and is due 5 s after the last run was refused:
        // wait (real time) for every run so far to be refused, then after 5 s for the next to start.
        int retries = 0;
        for (int interval = 0; interval < 13; interval++) {
            long wait = System.nanoTime() + 10_000_000_000L;
            while (logged(REFUSED) < logged(RUN_STARTED) && System.nanoTime() < wait) host.settle(0);
            int runs = logged(RUN_STARTED);
            host.waitSeconds(5);
            wait = System.nanoTime() + 10_000_000_000L;
            while (logged(RUN_STARTED) == runs && System.nanoTime() < wait) host.settle(0);
            if (logged(RUN_STARTED) > runs) retries++;
        }
        assertEquals(11, retries);
        assertTrue(localPlayState("tour-withdrawn").isDirty());
    }
}
