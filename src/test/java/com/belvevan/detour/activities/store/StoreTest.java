/*
 * Browses a market's store page and checks how the shown market is chosen. It also covers the page
 * of a market with nothing featured and the tour-credit banner for a logged-in account. Each test
 * starts with host.launch, sometimes after a location fix or with a deep link. It reads the
 * toolbar title through title() to tell which market is shown.
 */
package com.belvevan.detour.activities.store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;

import com.belvevan.detour.host.Accounts;
import com.belvevan.detour.host.AppTest;

import org.junit.Test;

/** J4: browsing the store of a market. */
public class StoreTest extends AppTest {

    @Test
    public void aGuestBrowsesTheStoreOfAMarket() {
        // With this fix the lighthouse tour's row reads 341 m.
        host.location(48.5, -3.5);
        host.launch(null);
        assertEquals("MarketDetailActivity", host.top().getClass().getSimpleName());
        assertEquals("Eastharbour", title());
        String screen = host.screen();
        assertTrue(screen, screen.contains("Featured\nOld Harbour Walk"));
        assertTrue(screen, screen.contains("Featured\nHarbour Walks"));
        assertTrue(screen, screen.contains("Lighthouse Trail\n341 m\n"));
        // A guest has no credits, so no banner is shown.
        assertNull(screen, host.find("@tour_credits_banner"));

        host.tap("Lighthouse Trail");
        assertEquals("TourDetailActivity", host.top().getClass().getSimpleName());
        host.back();

        // Scrolls to the section heading first, then to the collection name below it, so the name
        // is on screen before the tap.
        host.scrollTo("Collections in Eastharbour").scrollTo("@collection_name").tap("@collection_name");
        assertEquals("TourCollectionDetailActivity", host.top().getClass().getSimpleName());
        assertTrue(host.screen(), host.screen().contains("Harbour Walks"));
    }

    /** The market shown: the one the link names, else the one chosen before, else the nearest, else the first. */
    @Test
    public void theStoreChoosesTheLinkedThenTheChosenThenTheNearestMarket() {
        host.launch(null);
        // With no fix yet and nothing chosen, the first market is shown.
        assertEquals("Eastharbour", title());

        // A fix near Northfield switches the store to it as the nearest market.
        host.location(48.62, -3.30);
        assertEquals("Northfield", title());

        // Picking a market from search makes it the chosen one.
        host.menu("market_details_menu_search").tap("Eastharbour");
        assertEquals("Eastharbour", title());

        // Relaunching keeps the chosen market over the nearest one.
        host.launch(null);
        assertEquals("Eastharbour", title());

        // A link that names a market wins over the chosen one.
        host.launch("detour://open?action=store&market_id=market-northfield");
        assertEquals("Northfield", title());
    }

    @Test
    public void aMarketWithoutFeaturedItemsShowsItsPictureAndASearchedMarketIsNotKept() {
        host.launch(null);
        host.menu("market_details_menu_search").type("@search_src_text", "southc").waitFor("Southcove");
        host.tap("Southcove");
        assertEquals("Southcove", title());
        // With no featured items, the pager holds one page, the market's picture, and has no tabs.
        assertEquals(1, ((ViewPager) host.find("@market_featured")).getAdapter().getCount());
        assertNull(host.find("@market_featured_tabs"));
        assertFalse(host.screen(), host.screen().contains("Featured"));
        assertNull(host.screen(), host.find("@tour_name"));

        // After relaunch the store shows Eastharbour again, not the searched Southcove.
        host.launch(null);
        assertEquals("Eastharbour", title());
    }

    @Test
    public void aLoggedInUserSeesTheirTourCredits() {
        host.launch(null);
        Accounts.logIn(host, Accounts.WENDY, Accounts.WENDY_PASSWORD);
        host.tap("Store");
        assertTrue(host.screen(), host.screen().contains("You have 1 tour credit\n"));

        host.tap("You have 1 tour credit");
        assertTrue(host.screen(), host.screen().contains("A tour credit gets you one tour"));
        host.tap("Got it");
        assertFalse(host.screen(), host.screen().contains("A tour credit gets you one tour"));
    }

    private String title() {
        // String.valueOf turns a null title into "null", so a missing title fails the comparison
        // instead of throwing.
        return String.valueOf(((Toolbar) host.find("@toolbar")).getTitle());
    }
}
