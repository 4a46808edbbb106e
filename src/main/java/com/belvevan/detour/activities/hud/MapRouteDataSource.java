/*
 * Turns a route into Google Maps marker and polyline options for the HUD map. The constructor
 * builds one tinted destination pin bitmap, which every waypoint marker reuses. featuresForRoute
 * chooses what to draw from the waypoint count: nothing for none, a single pin for one, and
 * otherwise a faded line for reached steps, a tint-colored line for unreached steps and a pin on
 * the last waypoint. featuresForScene produces nothing and returns empty results.
 */
package com.belvevan.detour.activities.hud;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;

import com.belvevan.detour.R;
import com.belvevan.engine.Scene;
import com.belvevan.engine.extensions.ArrayUtility;
import com.belvevan.engine.geometry.Polyline;
import com.belvevan.engine.geometry.Position;
import com.belvevan.engine.routing.Route;
import com.belvevan.engine.routing.RouteStep;
import com.belvevan.engine.routing.Waypoint;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.List;

/**
 * An implementation of a routes data source that provides markers and colored routes for the map
 */
public class MapRouteDataSource implements MapViewDataSource {
    /**
     * Used as the color of the unreached polyline and of the pin overlay.
     */
    private int tintColor;

    public MapRouteDataSource(int tintColor, Resources resources) {
        super();
        this.tintColor = tintColor;
        // This must run after tintColor is assigned, because the bitmap is tinted with it.
        createDestinationBitmap(resources);
    }

    /**
     * Created once per instance and shared by every marker that createWaypointMarker builds.
     */
    private Bitmap destinationBitmap;

    private void createDestinationBitmap(Resources resources) {
        // This creates the tinted destination icon
        Bitmap baseBitmap = BitmapFactory.decodeResource(resources, R.drawable.pin_1);
        Bitmap overlayBitmap = BitmapFactory.decodeResource(resources, R.drawable.pin_2);

        // The output takes the base pin's size, and any part of the overlay outside those bounds
        // is clipped.
        destinationBitmap = Bitmap.createBitmap(baseBitmap.getWidth(), baseBitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(destinationBitmap);
        Paint paint = new Paint();
        canvas.drawBitmap(baseBitmap, 0f, 0f, paint);
        // SRC_IN keeps the overlay's alpha but replaces its colors with tintColor, so only the
        // overlay's shape is painted in the tint. The base pin drawn before it keeps its own
        // colors.
        paint.setColorFilter(new PorterDuffColorFilter(this.tintColor, PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(overlayBitmap, 0f, 0f, paint);
    }

    /**
     * Anchor (0.5, 0.9) places the point that is horizontally centered and 90% of the way down the
     * icon on the waypoint's coordinate, so the lower end of the pin marks the spot. The title is
     * the waypoint's name.
     */
    MarkerOptions createWaypointMarker(Waypoint waypoint) {
        MarkerOptions options = new MarkerOptions();

        options
                .position(new LatLng(waypoint.position.latitude, waypoint.position.longitude))
                .title(waypoint.name)
                .icon(BitmapDescriptorFactory.fromBitmap(destinationBitmap))
                .anchor(0.5f, 0.9f);

        return options;
    }

    /**
     * Requires at least one waypoint and throws AssertionError on an empty list. The line's points
     * come from Polyline.fromWaypoints rather than straight from the waypoints.
     */
    PolylineOptions createPolyline(List<Waypoint> waypoints, final RouteOverlayType overlayType) {
        if (waypoints.size() == 0) {
            throw new AssertionError();
        }

        Polyline polyline = Polyline.fromWaypoints(waypoints);

        PolylineOptions options = new PolylineOptions();

        for (Position position : polyline.positions) {
            options.add(new LatLng(position.latitude, position.longitude));
        }

        // With Results.getColor, ActiveReached gives black at alpha 64 out of 255, and
        // ActiveUnreached gives tintColor unchanged.
        options.color(Results.getColor(overlayType, tintColor));
        // The width is in screen pixels.
        options.width(20);

        return options;
    }

    @Override
    public Results featuresForRoute(Route route) {
        Results results = new Results();

        switch (route.waypoints.size()) {
            // With no waypoints the results stay empty, with no marker either.
            case 0:
                return results;
            // A single waypoint has no line to draw, so only the destination pin is added.
            case 1:
                results.markerOptions.add(createWaypointMarker(route.waypoints.get(0)));
                break;
            default:
                // Build two polylines
                // One for reached points, and one for unreached points
                List<RouteStep> reached = route.reachedSteps();
                List<RouteStep> unreached = route.unreachedSteps();

                List<Waypoint> reachedWaypoints = new ArrayList<>();
                for (RouteStep step : reached) {
                    reachedWaypoints.addAll(step.waypoints);
                }
                // The waypoints of each step are gathered in step order, then passed through
                // ArrayUtility.unique before drawing.
                reachedWaypoints = ArrayUtility.unique(reachedWaypoints);

                List<Waypoint> unreachedWaypoints = new ArrayList<>();
                for (RouteStep step : unreached) {
                    unreachedWaypoints.addAll(step.waypoints);
                }
                unreachedWaypoints = ArrayUtility.unique(unreachedWaypoints);

                // Each size check keeps createPolyline from getting an empty list, which would
                // throw. For example, a route with no reached steps gets only the unreached line.
                if (reachedWaypoints.size() > 0) {
                    results.polylineOptions.add(createPolyline(reachedWaypoints, RouteOverlayType.ActiveReached));
                }
                if (unreachedWaypoints.size() > 0) {
                    results.polylineOptions.add(createPolyline(unreachedWaypoints, RouteOverlayType.ActiveUnreached));
                }

                // Put a marker at the end, pointing at where we are going
                results.markerOptions.add(createWaypointMarker(route.waypoints.get(route.waypoints.size() - 1)));
                break;
        }

        return results;
    }

    @Override
    public Results featuresForScene(Scene scene, GoogleMap map) {
        // No scene overlays are produced, so callers get empty marker and polyline lists.
        return new Results();
    }
}
