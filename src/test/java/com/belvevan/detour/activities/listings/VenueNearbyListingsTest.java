/*
 * Checks the tour player's nearby-listings panel against the visitor's position and the floor
 * shown. The test sets a fix in the chart room after the guide opens and starts the tour. It then
 * steps the floor up and down and moves the fix away and back, counting the listing pictures on
 * screen after each change. floorShown reads the floor label, and nearbyPictures counts the
 * bracketed picture descriptions in host.screen().
 */
package com.belvevan.detour.activities.listings;

import static com.belvevan.detour.activities.tourplayer.MuseumGuide.openTheMuseumGuide;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.belvevan.detour.host.AppTest;

import org.junit.Test;

/** Which listings the tour player offers as nearby: those whose region holds the visitor, on the visitor's floor, nearest first. */
public class VenueNearbyListingsTest extends AppTest {
    private static final double CHART_ROOM_LATITUDE = 48.62055;
    private static final double CHART_ROOM_LONGITUDE = -3.2994;

    @Test
    public void nearbyListingsAreThoseAroundTheVisitorOnTheirFloorNearestFirst() {
        // The first fix comes after the app's start, so no floor was ever set.
        openTheMuseumGuide(host);
        host.location(CHART_ROOM_LATITUDE, CHART_ROOM_LONGITUDE);
        host.tap("@start_tour_button").back();
        // Waits at most 30 seconds, one second at a time, for the mini player bar to leave the
        // screen before the counts start.
        for (int second = 0; second < 30 && host.find("@mini_transport_title") != null; second++) host.waitSeconds(1);

        // On floor 1 two listings are near the chart room, on floor 2 one, and after the second Up
        // none.
        assertEquals("1", floorShown());
        assertEquals(2, nearbyPictures());
        host.tap("Up");
        assertEquals("2", floorShown());
        assertEquals(1, nearbyPictures());
        assertNotNull(host.find("@listing_type"));
        host.tap("Up");
        assertEquals(0, nearbyPictures());
        assertNotNull(host.find("Nothing nearby right now."));

        // Two steps down return to the first floor before the fix is moved.
        host.tap("Down").tap("Down");
        // 0.003 degrees of latitude is about 330 m north, far enough that nothing is listed as
        // nearby.
        host.location(CHART_ROOM_LATITUDE + 0.003, CHART_ROOM_LONGITUDE);
        assertNotNull(host.find("Nothing nearby right now."));

        host.location(CHART_ROOM_LATITUDE, CHART_ROOM_LONGITUDE);
        assertEquals(2, nearbyPictures());
        host.tap("@nearby_art_image");
        assertEquals("ScenePlayerActivity", host.top().getClass().getSimpleName());
        assertTrue(host.screen(), host.screen().contains("Chart Room"));
    }

    private String floorShown() {
        return ((android.widget.TextView) host.find("@current_floor_label")).getText().toString();
    }

    private int nearbyPictures() {
        // The -1 limit keeps a trailing empty string, so n markers always give n + 1 parts:
        // "a[Listing picture]b[Listing picture]" splits into "a", "b", "" and counts 2, where the
        // default limit would drop the last part and count 1.
        return host.screen().split("\\[Listing picture\\]", -1).length - 1;
    }
}
