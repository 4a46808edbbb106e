// Stand-in for the Google Maps SDK: makes camera changes (to a point, a point and zoom, a position, or to fit bounds).
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

public final class CameraUpdateFactory {
    /** Width in dp of the whole world at zoom 0; each zoom level doubles it. */
    private static final double WORLD_DP = 256.0;

    private CameraUpdateFactory() {
    }

    public static CameraUpdate newLatLng(final LatLng target) {
        return new CameraUpdate((current, w, h, density) ->
                new CameraPosition(target, current.zoom, current.tilt, current.bearing));
    }

    public static CameraUpdate newLatLngZoom(final LatLng target, final float zoom) {
        return new CameraUpdate((current, w, h, density) ->
                new CameraPosition(target, zoom, current.tilt, current.bearing));
    }

    public static CameraUpdate newCameraPosition(final CameraPosition position) {
        return new CameraUpdate((current, w, h, density) -> position);
    }

    /**
     * Centres the bounds, north up and untilted, at the greatest zoom at which they fit inside the
     * map less the padding (pixels) on every side.
     */
    public static CameraUpdate newLatLngBounds(final LatLngBounds bounds, final int padding) {
        return new CameraUpdate((current, w, h, density) -> {
            double lngSpan = bounds.northeast.longitude - bounds.southwest.longitude;
            if (lngSpan < 0) {
                lngSpan += 360.0;
            }
            double lngFraction = lngSpan / 360.0;
            double latFraction = (mercatorY(bounds.northeast.latitude) - mercatorY(bounds.southwest.latitude)) / (2 * Math.PI);
            double worldPx = WORLD_DP * density;
            double fitWidth = Math.max(1, w - 2 * padding) / (worldPx * lngFraction);
            double fitHeight = Math.max(1, h - 2 * padding) / (worldPx * latFraction);
            double zoom = Math.log(Math.min(fitWidth, fitHeight)) / Math.log(2);
            return new CameraPosition(bounds.getCenter(), (float) zoom, 0f, 0f);
        });
    }

    private static double mercatorY(double latitude) {
        double clamped = Math.max(-85.0511, Math.min(85.0511, latitude));
        return Math.log(Math.tan(Math.PI / 4 + Math.toRadians(clamped) / 2));
    }
}
