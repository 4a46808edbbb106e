/*
 * Checks which chapter a NearbyChapterMonitor reports for a set location, using the chapters of
 * the first scene in a revision file of the stub API server. nearbyAt sets the location on the
 * shared SensorManager before it builds the monitor. Each call therefore gets a fresh monitor that
 * reads the latest fix.
 */
package com.belvevan.detour.activities.tourplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.location.Location;
import android.location.LocationManager;

import com.belvevan.detour.core.SensorManager;
import com.belvevan.detour.host.AppTest;
import com.belvevan.engine.Chapter;
import com.belvevan.engine.Tour;
import com.google.gson.JsonParser;

import org.junit.Test;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

public class NearbyChapterMonitorTest extends AppTest {

    /**
     * Returns the nearby chapter's name, or null when the monitor finds none. The monitor gets a
     * new list holding the same chapters, so changes it makes to that list leave the caller's list
     * untouched.
     */
    private static String nearbyAt(List<Chapter> chapters, double latitude, double longitude) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        SensorManager.INSTANCE.setLocation(location, null);
        NearbyChapterMonitor monitor = new NearbyChapterMonitor();
        monitor.setChapters(new ArrayList<>(chapters));
        Chapter nearby = monitor.getNearbyChapter();
        return nearby == null ? null : nearby.name;
    }

    /** The nearby chapter is the closest one less than 50 m away, or none. */
    @Test
    public void nearbyIsTheClosestChapterWithin50m() throws Exception {
        String revision = new String(Files.readAllBytes(Paths.get("stubs/api-server/data/revisions/rev-old-harbour-2.json")), StandardCharsets.UTF_8);
        // The revision JSON wraps the tour under a "tour" key. Tour is built from that inner
        // object turned back into a string.
        List<Chapter> chapters = new Tour(JsonParser.parseString(revision).getAsJsonObject().get("tour").toString()).scenes.get(0).getChapters();

        assertEquals("The Fish Market", nearbyAt(chapters, 48.5004, -3.4989)); // 22 m from the fish market
        assertEquals("The Harbour Gate", nearbyAt(chapters, 48.5002, -3.4995)); // 43 m from the gate, 70 m from the market
        assertNull(nearbyAt(chapters, 48.5008, -3.4995)); // 80 m from the nearest stop
    }
}
