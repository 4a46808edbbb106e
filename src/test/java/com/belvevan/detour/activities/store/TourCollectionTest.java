/*
 * Opens the first collection from the store and checks its title, price and tour count. It tries
 * to buy the collection and expects the cancelled message with the price still shown. It then
 * opens one of the collection's tours from the same page.
 */
package com.belvevan.detour.activities.store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.belvevan.detour.host.AppTest;

import org.junit.Test;

/** J9: a collection's page, priced by the billing stand-in's catalogue, and its purchase, which the stand-in leaves unpaid. */
public class TourCollectionTest extends AppTest {

    @Test
    public void buyingACollectionThatIsNotPaidForLeavesItForSale() {
        host.launch(null);
        host.scrollTo("@collection_name").tap("@collection_name");
        assertTrue(host.screen(), host.screen().contains("Harbour Walks\n[€5.99]\n2 tours for €5.99\n"));

        // waitFor holds until the cancellation message appears.
        host.tap("€5.99").waitFor("The purchase was cancelled.");
        assertTrue(host.screen(), host.screen().contains("The purchase was cancelled."));
        // The price is still shown, so the collection stays for sale.
        assertTrue(host.screen(), host.screen().contains("[€5.99]"));

        host.scrollTo("Lighthouse Trail").tap("Lighthouse Trail");
        assertEquals("TourDetailActivity", host.top().getClass().getSimpleName());
    }
}
