// Stand-in for the Google Maps SDK: a line on a map, keeping its points, colour and width (nothing draws it).
package com.google.android.gms.maps.model;

import java.util.ArrayList;
import java.util.List;

public final class Polyline {
    private final Runnable removeFromMap;
    private final List<LatLng> points;
    private final int color;
    private final float width;

    /** Made by the map from the options; removeFromMap takes it off that map. */
    public Polyline(PolylineOptions options, Runnable removeFromMap) {
        this.removeFromMap = removeFromMap;
        this.points = new ArrayList<>(options.points);
        this.color = options.color;
        this.width = options.width;
    }

    public List<LatLng> getPoints() {
        return new ArrayList<>(points);
    }

    public int getColor() {
        return color;
    }

    public float getWidth() {
        return width;
    }

    public void remove() {
        removeFromMap.run();
    }
}
