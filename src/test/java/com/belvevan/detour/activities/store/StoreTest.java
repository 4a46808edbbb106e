package com.belvevan.detour;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.belvevan.detour.host.AppTest;

import org.junit.Test;

public class StoreTest extends AppTest {

    @Test
    public void guestLaunchShowsTheStoreOfTheNearestMarket() {
        host.launch(null);
        assertEquals("MarketDetailActivity", host.top().getClass().getSimpleName());
        String screen = host.screen();
        assertTrue(screen, screen.contains("Old Harbour Walk"));
        assertTrue(screen, screen.contains("Lighthouse Trail"));
    }

    @Test
    public void guestLaunchNearTheOtherMarketShowsIt() {
        host.location(48.62, -3.30);
        host.launch(null);
        String screen = host.screen();
        assertTrue(screen, screen.contains("Northfield"));
    }
}
