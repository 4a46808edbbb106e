/*
 * Checks the top-level Kotlin functions that choose a tour page's primary purchase action and
 * secondary save action from a TourMetadata and an optional Ownership. The test fetches a free
 * tour and a paid tour from TourStore after opening the free one. Ownerships are built locally
 * with only a raw type string. The current user's tour credits are then set to 1 and back to 0 to
 * show how credits change the choice.
 */
package com.belvevan.detour.extensions;

import static org.junit.Assert.assertEquals;

import com.belvevan.detour.apiclient.models.Ownership;
import com.belvevan.detour.apiclient.models.TourMetadata;
import com.belvevan.detour.core.UserClient;
import com.belvevan.detour.host.AppTest;
import com.belvevan.detour.store.TourStore;

import org.junit.Test;

/** The rules behind a tour page's two buttons (J8): ownership type, paid or free, tour credits. */
public class TourMetadataPurchasingTest extends AppTest {

    /**
     * Only the raw type is set, so each case differs from the others in ownership type alone.
     */
    private static Ownership owned(String type) {
        Ownership ownership = new Ownership();
        ownership.setOwnershipTypeRaw(type);
        return ownership;
    }

    private static TourPurchaseAction primary(TourMetadata tour, Ownership ownership) {
        return TourMetadata_PurchasingKt.purchaseActionForOwnership(tour, ownership);
    }

    private static TourSaveAction secondary(TourMetadata tour, Ownership ownership) {
        return TourMetadata_PurchasingKt.saveActionForOwnership(tour, ownership);
    }

    @Test
    public void theButtonsFollowTheOwnershipTheTourAndTheCredits() {
        host.launch(null);
        host.tap("Old Harbour Walk");
        host.tap("Free");
        TourMetadata free = TourStore.INSTANCE.tourForIdentifier("tour-old-harbour");
        TourMetadata paid = TourStore.INSTANCE.tourForIdentifier("tour-lighthouse-trail");

        // With no ownership, the free tour offers FREE and no save button, and the paid tour
        // offers PURCHASE and SAVE.
        assertEquals(TourPurchaseAction.FREE, primary(free, null));
        assertEquals(TourSaveAction.NONE, secondary(free, null));
        assertEquals(TourPurchaseAction.PURCHASE, primary(paid, null));
        assertEquals(TourSaveAction.SAVE, secondary(paid, null));

        // trial and sync both keep PURCHASE; sync adds OPEN as its save action while trial has
        // none. An unrecognised type on the free tour still yields FREE.
        assertEquals(TourPurchaseAction.PURCHASE, primary(paid, owned("trial")));
        assertEquals(TourSaveAction.NONE, secondary(paid, owned("trial")));
        assertEquals(TourPurchaseAction.PURCHASE, primary(paid, owned("sync")));
        assertEquals(TourSaveAction.OPEN, secondary(paid, owned("sync")));
        assertEquals(TourPurchaseAction.FREE, primary(free, owned("unknown")));
        // Both permanent and decentral open the paid tour directly, with no save action.
        for (String type : new String[] {"permanent", "decentral"}) {
            assertEquals(TourPurchaseAction.OPEN, primary(paid, owned(type)));
            assertEquals(TourSaveAction.NONE, secondary(paid, owned(type)));
        }

        // One credit makes the paid tour's primary action FREE, both when unowned and on trial,
        // while the unowned save action stays SAVE.
        UserClient.INSTANCE.getCurrentUser().setTourCredits(1);
        assertEquals(TourPurchaseAction.FREE, primary(paid, null));
        assertEquals(TourSaveAction.SAVE, secondary(paid, null));
        assertEquals(TourPurchaseAction.FREE, primary(paid, owned("trial")));
        // Setting credits back to 0 makes the same call return PURCHASE again.
        UserClient.INSTANCE.getCurrentUser().setTourCredits(0);
        assertEquals(TourPurchaseAction.PURCHASE, primary(paid, null));
    }
}
