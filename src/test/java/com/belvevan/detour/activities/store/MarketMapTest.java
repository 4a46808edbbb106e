/*
 * Opens the market map from the store's menu and checks that it shows the user's location and two
 * pins. It clicks the pin tagged with the lighthouse tour, then follows the info it shows to the
 * tour's page.
 */
package com.belvevan.detour.activities.store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.belvevan.detour.host.AppTest;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;

import org.junit.Test;

import java.util.List;

/** J6: the market map, one pin per tour start. */
public class MarketMapTest extends AppTest {

    @Test
    public void aTappedPinOpensItsTour() {
        host.launch(null);
        host.menu("market_details_menu_map");
        assertEquals("MarketMapActivity", host.top().getClass().getSimpleName());

        GoogleMap map = host.map();
        assertTrue(map.isMyLocationEnabled());
        List<Marker> pins = map.getMarkers();
        assertEquals(2, pins.size());
        // The pin is picked by its tag rather than by its place in the list, whose order is not
        // asserted.
        Marker lighthouse = pins.stream().filter(pin -> "tour-lighthouse-trail".equals(pin.getTag())).findFirst().get();
        map.clickMarker(lighthouse);
        // The marker click goes to the map directly, so host.settle() runs before the screen is
        // read, as LibraryScreen.tapInCell does after performClick.
        host.settle();
        assertTrue(host.screen(), host.screen().contains("Lighthouse Trail"));

        host.tap("Open tour");
        assertEquals("TourDetailActivity", host.top().getClass().getSimpleName());
        assertTrue(host.screen(), host.screen().contains("Lighthouse Trail"));
    }
}
