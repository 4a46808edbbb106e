package com.belvevan.detour.activities.hud;

import android.graphics.Color;

import com.belvevan.engine.Scene;
import com.belvevan.engine.routing.Route;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.List;

/**
 * An interface that returns an array of marker and polyline options for a provided route
 */
public interface MapViewDataSource {
    /**
     * Chooses a route segment's colour through Results.getColor.
     */
    enum RouteOverlayType {
        // A segment of a route that's already been completed
        ActiveReached,

        // The segment that hasn't been completed, what we're navigating to
        ActiveUnreached,

        // A chapter, from the overview screen
        OverviewChapters,

        // A segment of a route that may have been completed or not, but the route is being shown as a whole
        // Think ghost route
        OverviewActivities
    }

    class Results {
        public List<MarkerOptions> markerOptions;
        public List<PolylineOptions> polylineOptions;


        /**
         * Both lists start empty and are never null, so callers can iterate them without checks.
         */
        public Results() {
            this.markerOptions = new ArrayList<>();
            this.polylineOptions = new ArrayList<>();
        }

        /**
         * Reached and overview-activity segments share black at alpha 64 of 255 (about 25%).
         * Chapters use the tint's RGB at alpha 153 (60%), replacing the tint's own alpha.
         * Unreached segments use the tint unchanged. All four current values are listed, so white
         * is returned only for a value added later.
         */
        public static int getColor(RouteOverlayType type, int tintColor) {
            switch (type) {
                case ActiveReached:
                    return Color.argb(64, 0, 0, 0);
                case ActiveUnreached:
                    return tintColor;
                case OverviewActivities:
                    return Color.argb(64, 0, 0, 0);
                case OverviewChapters:
                    return Color.argb(153, Color.red(tintColor), Color.green(tintColor), Color.blue(tintColor));
                default:
                    return Color.WHITE;
            }
        }
    }

    Results featuresForRoute(Route route);

    Results featuresForScene(Scene scene, GoogleMap map);
}
