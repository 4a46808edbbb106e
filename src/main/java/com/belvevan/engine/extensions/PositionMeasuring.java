package com.belvevan.engine.extensions;

import com.belvevan.engine.geometry.Position;

/**
 * Positions are stored in degrees; each method converts the values it needs
 * to radians in local variables before calculating.
 */
public class PositionMeasuring {

    /**
     * Returned by distanceFromLineWithStartPosition when the projection falls outside the segment.
     */
    public static final double PositionDistanceUnknown = -1.0f;
    public static final double kDegreesToRadians = Math.PI / 180.0f;
    public static final double kRadiansToDegrees = 180.0f / Math.PI;

    /**
     * Calculates the planar magnitude, in degrees, between two positions.
     *
     * @param from
     * @param to
     * @return the magnitude in degrees
     */
    public static double magnitudeFromPosition(Position from, Position to) {
        // Treats degrees as flat x/y, so the result is in degrees, not meters; e.g. gaps of 3 and
        // 4 degrees give 5.
        double latGap = to.latitude - from.latitude;
        double lngGap = to.longitude - from.longitude;

        return Math.sqrt(Math.pow(latGap, 2.0f) + Math.pow(lngGap, 2.0f));
    }

    /**
     * Calculates the direction (bearing angle in degrees)
     * to face another Position based on Spherical trigonometry.
     *
     * @param from
     * @param to
     * @return
     */
    public static double directionToPosition(Position from, Position to) {
        double radFromLong = from.longitude * kDegreesToRadians;
        double radToLong = to.longitude * kDegreesToRadians;
        double radFromLat = from.latitude * kDegreesToRadians;
        double radToLat = to.latitude * kDegreesToRadians;

        double y = Math.sin(radToLong - radFromLong) * Math.cos(radToLat);
        double x = (Math.cos(radFromLat) * Math.sin(radToLat)) - (Math.sin(radFromLat) * Math.cos(radToLat) * Math.cos(radToLong - radFromLong));

        double deg = Math.atan2(y, x) * kRadiansToDegrees;

        // atan2 yields -180 to 180; negatives are shifted into 0 to 360, e.g. -90 becomes 270.
        return (deg < 0.0f)? 360.0f + deg : deg;
    }

    /**
     * Calculates the point in space which is at a
     * distance in the direction of another position.
     *
     * @param from
     * @param distance in meters
     * @param to
     * @return
     */
    public static Position positionAtDistance(Position from, double distance, Position to) {
        double radFromLat = from.latitude * kDegreesToRadians;
        double radFromLong = from.longitude * kDegreesToRadians;

        // to sets only the heading; the travelled length comes from distance.
        double angle = directionToPosition(from, to) * kDegreesToRadians;

        // Meters become kilometers to match the 6378.137 km earth radius below.
        distance /= 1000.0f;

        double earthRadius = 6378.137;
        double neuDistanceByEarthRad = distance / earthRadius;

        // Spherical law of cosines on colatitude (pi/2 minus latitude); the sum is the cosine of
        // the destination colatitude.
        double sinFromLat = Math.cos(neuDistanceByEarthRad) * Math.cos(Math.PI * 0.5f - radFromLat);
        double cosFromLat = Math.sin(neuDistanceByEarthRad) * Math.sin(Math.PI * 0.5f - radFromLat) * Math.cos(angle);

        double radToLat = Math.acos(sinFromLat + cosFromLat);

        double yaw = Math.sin(neuDistanceByEarthRad) * Math.sin(angle);
        double parsecs = Math.sin(radToLat);
        // Longitude change from the spherical sine rule; asin keeps it within plus or minus 90
        // degrees.
        double radToLong = radFromLong + Math.asin(yaw / parsecs);

        // radToLat holds colatitude, so it is turned back into latitude before converting to
        // degrees.
        double toLat = kRadiansToDegrees * (Math.PI * 0.5f - radToLat);
        double toLong = kRadiansToDegrees * radToLong;

        return new Position(toLat, toLong);
    }


    /**
     * Projects position onto the segment in degree space, then measures great-circle meters to the
     * foot point, which is written into liesOn when given.
     */
    public static double distanceFromLineWithStartPosition(Position position, Position startPosition, Position endPosition, Position liesOn) {
        double dist = PositionMeasuring.magnitudeFromPosition(endPosition, startPosition);
        // u is the projection ratio along the segment: 0 at startPosition, 1 at endPosition.
        double u = (((position.latitude - startPosition.latitude)	*(endPosition.latitude - startPosition.latitude)) +
                ((position.longitude - startPosition.longitude)	*(endPosition.longitude - startPosition.longitude)))
                / Math.pow(dist, 2.0f);

        // Compared as floats with a slack just above 1, so a foot point at the very end is kept.
        if (u < 0.0f || ((float)u) > ((float)1.00000012)) {
            return PositionDistanceUnknown;
        }

        double x = startPosition.latitude + (u * (endPosition.latitude - startPosition.latitude));
        double y =  startPosition.longitude + (u * (endPosition.longitude - startPosition.longitude));

        if (liesOn != null) {
            liesOn.latitude = x;
            liesOn.longitude = y;
        } else {
            // With no holder from the caller, the foot point is used only for the distance.
            liesOn = new Position(x, y);
        }

        return position.distanceFromPosition(liesOn);
    }


    /**
     * Calculates the speed travelled from one location to another.
     *
     * @param from
     * @param to
     * @param timeInterval
     * @return
     */
    public static double speedTravelledFromPosition(Position from, Position to, double timeInterval) {
        double distance = from.distanceFromPosition(to);
        // Meters per unit of timeInterval; a zero interval gives infinity, or NaN when the
        // positions coincide.
        return distance / timeInterval;
    }


    /**
     * Calculates the position at a specified time from a defined position with direction.
     *
     * @param fix
     * @param speed
     * @param timeInterval
     * @param direction
     * @return
     */
    public static Position positionAfterMovingAtSpeed(Position fix, double speed, double timeInterval, double direction) {
        double radFromLat = fix.latitude * kDegreesToRadians;
        double radFromLong = fix.longitude * kDegreesToRadians;

        // direction is a bearing in degrees clockwise from north, the same convention
        // directionToPosition returns.
        double angle = kDegreesToRadians * direction;

        // speed times timeInterval is taken as meters, then converted to kilometers.
        double distance = (speed * timeInterval) / 1000.0f;

        double earthRadius = 6378.137;
        double neuDistanceByEarthRad = distance / earthRadius;

        double sinFromLat = Math.cos(neuDistanceByEarthRad) * Math.cos(Math.PI * 0.5f - radFromLat);
        double cosFromLat = Math.sin(neuDistanceByEarthRad) * Math.sin(Math.PI * 0.5f - radFromLat) * Math.cos(angle);

        double radToLat = Math.acos(sinFromLat + cosFromLat);

        double yaw = Math.sin(neuDistanceByEarthRad) * Math.sin(angle);
        double parsecs = Math.sin(radToLat);
        double radToLong = radFromLong + Math.asin(yaw / parsecs);

        double toLat = kRadiansToDegrees * (Math.PI * 0.5f - radToLat);
        double toLong = kRadiansToDegrees * radToLong;

        // Altitude is carried over from fix; floor is left null.
        return new Position(toLat, toLong, fix.altitude);
    }


    public static double angleToPosition(Position startPosition, Position centralPosition, Position endPosition) {

        double bearingA = directionToPosition(startPosition, centralPosition);
        double bearingB = directionToPosition(centralPosition, endPosition);

        // Incoming minus outgoing bearing, wrapped to 0 to 360; e.g. 10 - 350 = -340 becomes 20.
        double bearing = bearingA - bearingB;

        bearing = bearing < 0 ? bearing + 360 : bearing;

        return bearing;
    }
}
