/*
 * An open line through ordered positions, which can be built from a list of waypoints. It encloses
 * no area, so containsPosition never reports a position inside.
 */
package com.belvevan.engine.geometry;

import com.belvevan.engine.json.JSONCoder;
import com.belvevan.engine.routing.Waypoint;

import java.util.ArrayList;
import java.util.List;

public final class Polyline extends MultiPoint {

    public static String JSONTypeName = "polyline";

    public Polyline(List<Position> positions_) {
        super(positions_);
    }

    public static Polyline fromWaypoints(List<Waypoint> waypoints) {
        return new Polyline(waypointsToPositions(waypoints));
    }

    /* Shape */
    @Override
    public boolean containsPosition(Position position) {
        return false;
    }


    /* Public */
    public static List<Position> waypointsToPositions(List<Waypoint> waypoints) {
        // Collects each waypoint's position reference, in order, into a new list; the Position
        // objects themselves are shared, not copied.
        List<Position> polyPositions = new ArrayList<Position>();

        for (Waypoint waypoint : waypoints) {
            polyPositions.add(waypoint.position);
        }

        return polyPositions;
    }

    /* Overrides */
    @Override
    public boolean equals(Object object) {
        if (object instanceof Polyline) {
            Polyline that = (Polyline) object;
            return that.positions.equals(this.positions);
        }
        return false;
    }


    @Override
    public int hashCode() {
        int result = positions.hashCode();
        // Mixing in the type name separates this hash from that of a Polygon holding the same
        // positions.
        result = 31 * result + "polyline".hashCode();
        return result;
    }


    /* JSONCoding */

    public Polyline(JSONCoder decoder) {
        super(decoder);
    }
}
