/*
 * Drives the tour player through a host that fakes location and heading, then inspects the Google
 * Map on the HUD map screen: its route polyline, the next stop's marker, the walker's marker and
 * the camera. The steps must come in order: a fix before launch, the scene player started, then
 * the map screen opened, before map() can find a map. map() and marker() are the shared lookups,
 * and each gives null when nothing matches.
 */
package com.belvevan.detour.activities.tourplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;

import com.belvevan.detour.R;
import com.belvevan.detour.host.AppTest;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

import org.junit.Test;

import java.util.Arrays;

public class HudMapTest extends AppTest {
    private static final String OLD_HARBOUR = "detour://open?action=acquire&tour_id=tour-old-harbour";

    /**
     * Searches the top activity's fragments for a SupportMapFragment and asks it for its map. The
     * callback fills the result only after the host settles, so settle(0) must run before the
     * read. map[0] stays null if no map fragment is present. The one-element array lets the lambda
     * write the result.
     */
    private GoogleMap map() {
        GoogleMap[] map = new GoogleMap[1];
        for (Fragment fragment : ((AppCompatActivity) host.top()).getSupportFragmentManager().getFragments()) {
            if (fragment instanceof SupportMapFragment) ((SupportMapFragment) fragment).getMapAsync(ready -> map[0] = ready);
        }
        host.settle(0);
        return map[0];
    }

    private static Marker marker(GoogleMap map, String title) {
        for (Marker marker : map.getMarkers()) {
            // Compares titles null-safely, so a null title finds a marker that has no title. The
            // test uses this to find the walker. The first match wins.
            if (title == null ? marker.getTitle() == null : title.equals(marker.getTitle())) return marker;
        }
        return null;
    }

    /**
     * The compass arrow and the map's walker turn with the device; the map draws the route to the
     * next stop, follows the walker, and recenters on the route after a pan.
     */
    @Test
    public void mapShowsTheRouteAheadAndTheWalkerWithHeading() {
        host.location(48.5, -3.5);
        host.launch(OLD_HARBOUR).waitFor("TourPlayerActivity");
        host.tap("@start_tour_button").waitFor("ScenePlayerActivity").waitSeconds(5);
        host.location(48.5002, -3.4993); // on the quay steps, walking to the fish market

        // Rotation at heading 0 is the baseline. Turning to 90 must take exactly 90 off it, so the
        // arrow turns against the device.
        float north = host.heading(0).find("@compass_arrow").getRotation();
        assertEquals(north - 90, host.heading(90).find("@compass_arrow").getRotation(), 0.01);
        assertEquals(1f, host.find("@compassView").getAlpha(), 0f);

        host.tap("Map").waitFor("HUDMapActivity");
        GoogleMap map = map();
        // The route runs from the start fix, through the walker's fix and one more point, and ends
        // at the position of the next stop's marker checked below.
        assertEquals(Arrays.asList(new LatLng(48.5, -3.5), new LatLng(48.5002, -3.4993), new LatLng(48.5004, -3.4986), new LatLng(48.5008, -3.4982)),
                map.getPolylines().get(0).getPoints());
        assertEquals(new LatLng(48.5008, -3.4982), marker(map, "Net lofts").getPosition());
        Marker walker = marker(map, null);
        assertEquals(new LatLng(48.5002, -3.4993), walker.getPosition());
        // The heading is set after the map opened, so the same Marker object must pick up the new
        // rotation.
        host.heading(45);
        assertEquals(45f, walker.getRotation(), 0.01);

        // The camera target before the pan is where Recenter must bring the camera back, even
        // though the walker moves to a new fix just before the tap.
        LatLng onTheRoute = map.getCameraPosition().target;
        map.pan(new LatLng(48.6, -3.3));
        host.location(48.5003, -3.4990).tap("Recenter map");
        assertEquals(onTheRoute, map.getCameraPosition().target);
        // Recentred, the map goes on following the walker, to the route beyond the fish market.
        host.location(48.5004, -3.4986);
        assertNotEquals(onTheRoute, map.getCameraPosition().target);

        // Closing the map must return to the scene player beneath it.
        host.tap("Close");
        assertEquals("ScenePlayerActivity", host.top().getClass().getSimpleName());
    }
}
