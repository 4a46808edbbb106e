// Stand-in for the Google Maps SDK: a latitude/longitude rectangle, which may cross the 180th meridian.
package com.google.android.gms.maps.model;

public final class LatLngBounds {
    public final LatLng southwest;
    public final LatLng northeast;

    /**
     * Unlike the Maps SDK, which throws IllegalArgumentException when the northeast latitude is
     * below the southwest one, this keeps any corners; with such corners contains matches no point
     * and getCenter averages them as given.
     */
    public LatLngBounds(LatLng southwest, LatLng northeast) {
        this.southwest = southwest;
        this.northeast = northeast;
    }

    public static Builder builder() {
        return new Builder();
    }

    public boolean contains(LatLng point) {
        return southwest.latitude <= point.latitude && point.latitude <= northeast.latitude
                && containsLongitude(southwest.longitude, northeast.longitude, point.longitude);
    }

    public LatLngBounds including(LatLng point) {
        Builder builder = new Builder();
        builder.south = southwest.latitude;
        builder.north = northeast.latitude;
        builder.west = southwest.longitude;
        builder.east = northeast.longitude;
        return builder.include(point).build();
    }

    public LatLng getCenter() {
        double west = southwest.longitude;
        double east = northeast.longitude;
        double longitude = west <= east ? (west + east) / 2 : (west + east + 360.0) / 2;
        return new LatLng((southwest.latitude + northeast.latitude) / 2, longitude);
    }

    private static boolean containsLongitude(double west, double east, double longitude) {
        return west <= east ? (west <= longitude && longitude <= east) : (west <= longitude || longitude <= east);
    }

    /** Degrees travelled eastward from one longitude to another, 0 to 360. */
    private static double eastward(double from, double to) {
        return ((to - from) % 360.0 + 360.0) % 360.0;
    }

    public static final class Builder {
        private double south = Double.POSITIVE_INFINITY;
        private double north = Double.NEGATIVE_INFINITY;
        private double west = Double.NaN;
        private double east = Double.NaN;

        /** Grows the rectangle to take in the point, widening on whichever side needs fewer degrees. */
        public Builder include(LatLng point) {
            south = Math.min(south, point.latitude);
            north = Math.max(north, point.latitude);
            if (Double.isNaN(west)) {
                west = point.longitude;
                east = point.longitude;
            } else if (!containsLongitude(west, east, point.longitude)) {
                if (eastward(east, point.longitude) < eastward(point.longitude, west)) {
                    east = point.longitude;
                } else {
                    west = point.longitude;
                }
            }
            return this;
        }

        public LatLngBounds build() {
            if (Double.isNaN(west)) {
                throw new IllegalStateException("no included points");
            }
            return new LatLngBounds(new LatLng(south, west), new LatLng(north, east));
        }
    }
}
