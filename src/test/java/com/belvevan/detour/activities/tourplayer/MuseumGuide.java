package com.belvevan.detour.activities.tourplayer;

import com.belvevan.detour.host.AppHost;

/** The museum guide, the tour of several scenes that the Venue tests walk through. */
public final class MuseumGuide {
    private MuseumGuide() {
    }

    /** Owns the museum guide through its link; the app opens the guide once the server has answered. */
    public static void openTheMuseumGuide(AppHost host) {
        host.launch("detour://open?action=acquire&tour_id=tour-maritime-museum").waitFor("TourPlayerActivity");
    }
}
