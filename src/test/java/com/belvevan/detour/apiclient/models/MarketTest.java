/*
 * Sorts three markets with Market's byDistanceFromLocation comparator, seen from a user standing
 * exactly on one of them. Two markets share a position, so the expected order shows that a tie in
 * distance falls to the name, alphabetically.
 */
package com.belvevan.detour.apiclient.models;

import static org.junit.Assert.assertEquals;

import android.location.Location;

import com.belvevan.detour.host.AppTest;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The order in which the store looks for the nearest market. */
public class MarketTest extends AppTest {

    @Test
    public void marketsSortByDistanceThenByName() {
        Location user = new Location("test");
        user.setLatitude(48.62);
        user.setLongitude(-3.30);
        // Eastharbour comes before Bayside in the input, so only a tie-break by name can put
        // Bayside first.
        List<Market> markets = new ArrayList<>(Arrays.asList(
                market("Eastharbour", 48.5, -3.5), market("Northfield", 48.62, -3.30), market("Bayside", 48.5, -3.5)));

        markets.sort(Market.Companion.byDistanceFromLocation(user));

        List<String> names = new ArrayList<>();
        for (Market market : markets) names.add(market.getName());
        assertEquals(Arrays.asList("Northfield", "Bayside", "Eastharbour"), names);
    }

    /**
     * Sets only the name and the position. Every other field keeps its default.
     */
    private static Market market(String name, double latitude, double longitude) {
        Market market = new Market();
        market.setName(name);
        market.setLatitude(latitude);
        market.setLongitude(longitude);
        return market;
    }
}
