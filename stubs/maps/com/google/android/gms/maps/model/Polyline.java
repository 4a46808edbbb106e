// Stand-in for the Google Maps SDK: a line on a map, keeping its points (nothing draws it).
package com.google.android.gms.maps.model;

import java.util.ArrayList;
import java.util.List;

public final class Polyline {
    private final Runnable removeFromMap;
    private final List<LatLng> points;

    /** Made by the map from the options; removeFromMap takes it off that map. */
    public Polyline(PolylineOptions options, Runnable removeFromMap) {
        this.removeFromMap = removeFromMap;
        this.points = new ArrayList<>(options.points);
    }

    public List<LatLng> getPoints() {
        return new ArrayList<>(points);
    }

    public void remove() {
        removeFromMap.run();
    }
}
