/*
 * Finds the point on a polyline nearest to a given position and returns the distance in meters,
 * optionally reporting that point and the index where it lies. Vertices are checked first, then
 * the foot of the perpendicular on each segment, and results go out through the ObjectHolder
 * parameters.
 */
package com.belvevan.engine.extensions;

import com.belvevan.engine.ObjectHolder;
import com.belvevan.engine.geometry.Polyline;
import com.belvevan.engine.geometry.Position;

import java.util.List;

public class PositionPolyline {

    public static final double PositionDistanceFarAway = Double.MAX_VALUE;


    public static double distanceFromPolyline(Position point, Polyline polyline, ObjectHolder<Position> liesOn, ObjectHolder<Integer> fromOffset) {

        List<Position> points = polyline.positions;

        double distance = PositionDistanceFarAway;
        Position position = null;
        int poffset = 0;
        Integer offset = null;

        for (int i = 0; i < points.size() ; i++) {
            // Keep track of position point.

            Position p = points.get(i);

            double p_dist = point.distanceFromPosition(p);
            // Negative distances count as infinitely far; because the test uses ==, a later vertex
            // at equal distance replaces an earlier one.
            distance = Math.min(distance, (p_dist >= 0.0f) ? p_dist : PositionDistanceFarAway);
            if (distance == p_dist) {
                position = new Position(p.latitude, p.longitude);
                poffset = i;
            }
        }

        // A segment only replaces the nearest point if it is at least as close
        for (int i = 1; i < points.size(); i++) {

            Position lp = new Position(0, 0);

            // Returns a negative value when the foot of the perpendicular falls outside the
            // segment, so that segment is skipped; otherwise lp receives the foot.
            double _line_dist = PositionMeasuring.distanceFromLineWithStartPosition(point, points.get(i - 1), points.get(i), lp);
            distance = Math.min(distance, (_line_dist >= 0.0f)? _line_dist : PositionDistanceFarAway);
            if (distance == _line_dist) {
                position = lp;
                offset = i - 1;
            }
        }

        // No segment won, so the offset is the nearest vertex index; for an empty polyline it is
        // 0, the distance stays Double.MAX_VALUE and the reported position is null.
        if (offset == null) {
            offset = poffset;
        }

        if (liesOn != null) {
            if (position != null) {
                position.floor = point.floor;
            }
            liesOn.param = position;
        }

        // Keep track of insert point
        if (fromOffset != null) {
            fromOffset.param = offset;
        }

        return distance;
    }

}
