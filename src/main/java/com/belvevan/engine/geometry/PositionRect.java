/*
 * An axis-aligned box in degrees, stored as topLeft at maximum latitude and minimum longitude and
 * bottomRight at minimum latitude and maximum longitude. It is built from explicit corners, from a
 * center and a radius in meters, or by scanning a list of positions, and every constructor ends in
 * setup.
 */
package com.belvevan.engine.geometry;

import java.util.List;

public class PositionRect {
    public Position topLeft;
    public Position bottomRight;

    public PositionRect(Position topLeft_, Position bottomRight_) {
        setup(topLeft_, bottomRight_);
    }

    public PositionRect(Position aCoord, double distanceMeters) {
        // Dividing by the Earth radius in meters, the same 6378.137 km that Position uses, turns
        // the distance into an angle.
        double angularDistance = distanceMeters / 6378137.0; // angular en radianes

        double radianLatitude = aCoord.latitude * (Math.PI / 180.0);
        double radianLongitude = aCoord.longitude * (Math.PI / 180.0);

        double minLatitude = radianLatitude - angularDistance;
        double maxLatitude = radianLatitude + angularDistance;

        double minLongitude;
        double maxLongitude;

        if ((minLatitude > -Math.PI / 2.0) && (maxLatitude < Math.PI / 2.0)) {
            // The longitude spread grows as cos(latitude) shrinks. Example: center (0,0) and
            // 63781.37 m give 0.01 rad, so both latitude and longitude extend by about ±0.573°.
            double deltaLon = Math.asin(Math.sin(angularDistance) / Math.cos(radianLatitude));

            minLongitude = radianLongitude - deltaLon;

            // Wrapping across ±180° can leave minLongitude greater than maxLongitude, which marks
            // a box that spans the antimeridian.
            if (minLongitude < -Math.PI) {
                minLongitude += 2.0 * Math.PI;
            }

            maxLongitude = radianLongitude + deltaLon;

            if (maxLongitude > Math.PI) {
                maxLongitude -= 2.0 * Math.PI;
            }
        } else { // a terme les pôles sont dans la boîte
            // Reaching a pole means every longitude is inside, so the box spans the full -180° to
            // 180°.
            minLatitude = Math.max(minLatitude, -Math.PI / 2.0);
            maxLatitude = Math.min(maxLatitude, Math.PI / 2.0);

            minLongitude = -Math.PI;
            maxLongitude = Math.PI;
        }

        Position topLeft = new Position(maxLatitude * (180.0/Math.PI), minLongitude * (180.0/Math.PI));
        Position bottomRight = new Position(minLatitude * (180.0/Math.PI), maxLongitude * (180.0/Math.PI));

        setup(topLeft, bottomRight);
    }

    private void setup(Position topLeft_, Position bottomRight_) {
        topLeft = topLeft_;
        bottomRight = bottomRight_;
    }

    public PositionRect(List<Position> positions) {

        // An empty list yields a zero-size box at (0,0); otherwise seeding with the first point
        // keeps the minimum and maximum correct.
        Position refPosition = positions.size() > 0 ? positions.get(0) : Position.PositionNone;
        double minX = refPosition.latitude;
        double maxX = refPosition.latitude;
        double minY = refPosition.longitude;
        double maxY = refPosition.longitude;

        for (Position p : positions) {
            minX = Math.min(minX, p.latitude);
            maxX = Math.max(maxX, p.latitude);
            minY = Math.min(minY, p.longitude);
            maxY = Math.max(maxY, p.longitude);
        }

        Position topLeft = new Position(maxX, minY);
        Position bottomRight = new Position(minX, maxY);

        setup(topLeft, bottomRight);
    }


    /* Public */

    public Position[] positions() {
        // Returns the stored corner objects themselves, so changing them changes this rectangle.
        return new Position[]{topLeft, bottomRight};
    }


    public Boolean isValid() {
        return topLeft.isValid() && bottomRight.isValid();
    }


    public Position getCenter() {

        double leftLatitude = topLeft.latitude;
        double rightLatitude = bottomRight.latitude;

        double centerLatitude = (leftLatitude + rightLatitude) / 2.0;

        double topLongitude = topLeft.longitude;
        double bottomLongitude = bottomRight.longitude;

        double centerLongitude = (topLongitude + bottomLongitude) / 2.0;

        return new Position(centerLatitude, centerLongitude);
    }

}
