/*
 * Checks the Library's tabs after LibraryScreen sets up one free tour and one saved trial. The
 * first test compares the All and Purchased tabs and checks what tapping each cell's image opens.
 * The second moves the free tour out of the Unwalked tab and back again from its menu. Both read
 * the visible tab through LibraryScreen.shownTab, because neighbouring tabs are also laid out.
 */
package com.belvevan.detour.activities.library;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.belvevan.detour.host.AppTest;

import org.junit.Test;

/** J10: the Library lists the tours the user owns, by tab, and opens each as its ownership allows. */
public class LibraryTest extends AppTest {

    @Test
    public void ownedToursAreListedByTabAndOpenAsTheirOwnershipAllows() {
        LibraryScreen.ownTheFreeTourAndATrialOfThePaidOne(host);
        String all = LibraryScreen.shownTab(host);
        assertTrue(all, all.contains("Eastharbour") && all.contains("Old Harbour Walk") && all.contains("Lighthouse Trail"));

        // The trial was only saved, not bought, so it must be missing from this tab.
        host.tap("Purchased");
        String purchased = LibraryScreen.shownTab(host);
        assertTrue(purchased, purchased.contains("Old Harbour Walk"));
        assertFalse(purchased, purchased.contains("Lighthouse Trail"));

        // An owned tour opens in the player, while the trial's image below opens its store page
        // instead.
        LibraryScreen.tapInCell(host, "Old Harbour Walk", "tour_image");
        assertEquals("TourPlayerActivity", host.top().getClass().getSimpleName());
        host.back();
        host.tap("All tours");
        LibraryScreen.tapInCell(host, "Lighthouse Trail", "tour_image");
        assertEquals("TourDetailActivity", host.top().getClass().getSimpleName());
    }

    @Test
    public void aWalkedTourLeavesTheUnwalkedTabUntilMarkedUnwalked() {
        LibraryScreen.ownTheFreeTourAndATrialOfThePaidOne(host);
        host.tap("Unwalked");
        LibraryScreen.tapInCell(host, "Old Harbour Walk", "more_button");
        host.tap("Mark as walked");
        String unwalked = LibraryScreen.shownTab(host);
        assertFalse(unwalked, unwalked.contains("Old Harbour Walk"));
        assertTrue(unwalked, unwalked.contains("Lighthouse Trail"));

        // The menu is opened from All tours because the walked tour is no longer in the Unwalked
        // tab.
        host.tap("All tours");
        LibraryScreen.tapInCell(host, "Old Harbour Walk", "more_button");
        host.tap("Mark as unwalked");
        host.tap("Unwalked");
        assertTrue(LibraryScreen.shownTab(host).contains("Old Harbour Walk"));
    }
}
