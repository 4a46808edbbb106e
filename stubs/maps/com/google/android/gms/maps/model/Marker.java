// Stand-in for the Google Maps SDK: a marker on a map, keeping its position, rotation, icon and tag (nothing draws it).
package com.google.android.gms.maps.model;

public final class Marker {
    private final Runnable removeFromMap;
    private LatLng position;
    private final String title;
    private BitmapDescriptor icon;
    private float rotation;
    private Object tag;

    /** Made by the map from the options; removeFromMap takes it off that map. */
    public Marker(MarkerOptions options, Runnable removeFromMap) {
        this.removeFromMap = removeFromMap;
        this.position = options.position;
        this.title = options.title;
        this.icon = options.icon;
    }

    public LatLng getPosition() {
        return position;
    }

    public void setPosition(LatLng position) {
        this.position = position;
    }

    public String getTitle() {
        return title;
    }

    public void setIcon(BitmapDescriptor icon) {
        this.icon = icon;
    }

    public float getRotation() {
        return rotation;
    }

    public void setRotation(float rotation) {
        this.rotation = rotation;
    }

    public Object getTag() {
        return tag;
    }

    public void setTag(Object tag) {
        this.tag = tag;
    }

    public void remove() {
        removeFromMap.run();
    }
}
