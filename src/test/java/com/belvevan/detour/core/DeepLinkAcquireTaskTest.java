/*
 * Launches acquire links through the host, then checks the toasts it recorded, the top activity
 * and the screen text.
 */
package com.belvevan.detour.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.belvevan.detour.host.AppTest;

import org.junit.Test;

import java.util.List;

/** The acquire link's branches: voucher, collection, already owned, and each way it fails. */
public class DeepLinkAcquireTaskTest extends AppTest {

    @Test
    public void voucherOrCollectionLinksAddWhatTheyNameOnce() {
        // A voucher on a tour adds that tour, and the toast names it.
        host.launch("detour://open?action=acquire&tour_id=tour-lighthouse-trail&voucher_code=LIGHTHOUSE-GIFT");
        assertTrue(host.events().contains("toast: Lighthouse Trail was added to your library."));
        assertTrue(host.screen(), host.screen().contains("Lighthouse Trail"));

        // Owned already: nothing new is created, the player opens all the same.
        host.launch("detour://open?action=acquire&tour_id=tour-lighthouse-trail&voucher_code=LIGHTHOUSE-GIFT");
        // Redeeming again gives the general toast instead of the tour's name.
        assertTrue(host.events().contains("toast: A tour was added to your library."));
        assertEquals("TourPlayerActivity", host.top().getClass().getSimpleName());

        // A collection voucher lands in the library, which then lists the collection's tours.
        host.launch("detour://open?action=acquire&collection_id=collection-harbour-walks&voucher_code=HARBOUR-WALKS");
        assertTrue(host.events().contains("toast: Harbour Walks was added to your library."));
        assertEquals("MainActivity", host.top().getClass().getSimpleName());
        assertTrue(host.screen(), host.screen().contains("Old Harbour Walk"));
    }

    @Test
    public void linksThatCannotBeHonouredLeadToTheLibraryWithoutTheTour() {
        // Each link fails in a different way: no voucher, a voucher meant for a collection, an
        // unknown tour, and no target at all. Each must end in the library with no toast and
        // without the lighthouse tour appearing.
        String[] links = {
                "detour://open?action=acquire&tour_id=tour-lighthouse-trail",
                "detour://open?action=acquire&tour_id=tour-lighthouse-trail&voucher_code=HARBOUR-WALKS",
                "detour://open?action=acquire&tour_id=tour-nowhere",
                "detour://open?action=acquire",
        };
        for (String link : links) {
            host.launch(link);
            List<String> events = host.events();
            assertEquals(link + " " + events, "MainActivity", host.top().getClass().getSimpleName());
            assertFalse(link + " " + events, events.toString().contains("toast:"));
            assertFalse(link + "\n" + host.screen(), host.screen().contains("Lighthouse Trail"));
        }
    }
}
