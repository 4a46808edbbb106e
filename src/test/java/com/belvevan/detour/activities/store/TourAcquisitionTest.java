/*
 * Drives a tour's store page through its acquisition buttons and reads their labels through
 * button(). A guest takes the free tour and finds it in the Library. A cancelled purchase leaves
 * the paid tour for sale, and Save turns it into a trial. A logged-in account spends its one tour
 * credit on the paid tour.
 */
package com.belvevan.detour.activities.store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.belvevan.detour.activities.library.LibraryScreen;
import com.belvevan.detour.host.Accounts;
import com.belvevan.detour.host.AppTest;

import org.junit.Test;

/** J8: acquiring a tour from its page in the store. */
public class TourAcquisitionTest extends AppTest {

    /**
     * Returns null when no view has that id, so a missing button can be checked with assertNull.
     */
    private String button(String id) {
        TextView button = (TextView) host.find("@" + id);
        return button == null ? null : button.getText().toString();
    }

    @Test
    public void aGuestGetsAFreeTourWhichOpensAndIsInTheLibrary() {
        host.launch(null);
        host.tap("Old Harbour Walk");
        host.tap("Free");
        // Once the tour is taken, the primary button becomes Open.
        assertEquals("Open", button("primary_button"));

        host.tap("Open");
        assertEquals("TourPlayerActivity", host.top().getClass().getSimpleName());
        // Two backs return to the store, from which the Library is reached.
        host.back();
        host.back();
        host.tap("Library");
        assertTrue(LibraryScreen.shownTab(host).contains("Old Harbour Walk"));
    }

    @Test
    public void aPaidTourIsNotOwnedWhenThePurchaseIsCancelledAndSaveMakesATrial() {
        host.launch(null);
        host.tap("Lighthouse Trail");
        assertEquals("€3.99", button("primary_button"));
        assertEquals("Save", button("secondary_button"));

        host.tap("€3.99");
        String screen = host.screen();
        // Both buttons are unchanged after the cancellation, so nothing was bought.
        assertTrue(screen, screen.contains("The purchase was cancelled."));
        assertEquals("€3.99", button("primary_button"));
        assertEquals("Save", button("secondary_button"));

        host.tap("Save");
        assertEquals("€3.99", button("primary_button"));
        // Saving removes the Save button, while the price stays on the primary button.
        assertNull(host.find("@secondary_button"));
    }

    @Test
    public void aTourCreditPaysForAPaidTour() {
        host.launch(null);
        Accounts.logIn(host, Accounts.WENDY, Accounts.WENDY_PASSWORD);
        host.tap("Store");
        assertTrue(host.screen().contains("You have 1 tour credit"));

        host.tap("Lighthouse Trail");
        // With a credit, the paid tour's primary button reads Free instead of its price.
        assertEquals("Free", button("primary_button"));
        host.tap("Free");
        assertEquals("Open", button("primary_button"));

        host.back();
        String store = host.screen();
        // The credit was spent, so its text is gone from the store.
        assertFalse(store, store.contains("You have 1 tour credit"));
    }
}
