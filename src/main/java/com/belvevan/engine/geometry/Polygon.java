/*
 * An area enclosed by a ring of positions, with latitude as the x axis and longitude as the y
 * axis. Containment is tested by floor, then a bounding-box rejection, then an even-odd crossing
 * count; the last vertex joins back to the first, so the ring need not repeat its start.
 */
package com.belvevan.engine.geometry;

import com.belvevan.engine.json.JSONCoder;

import java.util.List;

public class Polygon extends MultiPoint {

    public static String JSONTypeName = "polygon";

    public Polygon(List<Position> positions_) {
        super(positions_);
    }

    /* Shape */
    @Override
    public boolean containsPosition(Position position) {

        if (!floorContainsPosition(position))
            return false;

        if (positions.size() < 3)
            return false;

        double minX = positions.get(0).latitude;
        double maxX = positions.get(0).latitude;
        double minY = positions.get(0).longitude;
        double maxY = positions.get(0).longitude;

        for (int i = 1; i < positions.size(); i++) {
            Position q = positions.get(i);
            minX = Math.min(q.latitude, minX);
            maxX = Math.max(q.latitude, maxX);
            minY = Math.min(q.longitude, minY);
            maxY = Math.max(q.longitude, maxY);
        }

        if (position.latitude < minX || position.latitude > maxX || position.longitude < minY || position.longitude > maxY)
            return false;

        Boolean inside = false;

        int count = positions.size();

        // j trails i by one and starts at the last index, so each pass handles the edge from
        // vertex j to vertex i. Example, square (0,0),(0,2),(2,2),(2,0) and point (1,1): only
        // edges (2,0)-(0,0) and (0,2)-(2,2) straddle latitude 1, crossing at longitude 0 and 2;
        // only 2 exceeds 1, so inside flips once to true.
        for (int i = 0, j = count - 1; i < count; j = i++) {
            Position current = positions.get(i);
            Position previous = positions.get(j);

            // The division runs only after && confirms the edge straddles the latitude, so its
            // denominator is never zero.
            if ( ((current.latitude > position.latitude) != (previous.latitude > position.latitude)) &&
                    (position.longitude < (previous.longitude - current.longitude) * (position.latitude - current.latitude) / (previous.latitude - current.latitude) + current.longitude) )
            {
                inside = !inside;
            }
        }

        return inside;
    }


    public boolean equals(Object object) {
        if (object instanceof Polygon) {
            Polygon that = (Polygon) object;
            return that.positions.equals(this.positions);
        }
        return false;
    }


    /* JSONCoding */

    public Polygon(JSONCoder decoder) {
        super(decoder);
    }
}
