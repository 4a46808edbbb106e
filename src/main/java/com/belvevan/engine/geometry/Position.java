/*
 * A geographic point in degrees with altitude and an optional floor, offering great-circle
 * distance in meters, range checks, tolerant equality and JSON coding under short keys. Equality
 * compares latitude, longitude and altitude within a relative tolerance from DoubleComparison but
 * floor exactly, and hashCode uses only the floor so it stays consistent with that.
 */
package com.belvevan.engine.geometry;

import com.belvevan.engine.extensions.DoubleComparison;
import com.belvevan.engine.json.JSONCoder;
import com.belvevan.engine.json.JSONCoding;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;

public class Position implements JSONCoding {

    /**
     * Relative tolerance passed to dtr_isNearlyEqual for each coordinate in equals.
     */
    public static final double EqualityEpsilon = (1E-9);
    /**
     * Shared point at (0,0), which PositionRect uses as the reference point for an empty list.
     */
    public static final Position PositionNone = new Position(0, 0);
    public static final String LAT_KEY = "lat";
    public static final String LON_KEY = "lon";
    public static final String ALT_KEY = "alt";
    public static final String FLOOR_KEY = "floor";
    public static String JSONTypeName = "pos";

    public double latitude;
    public double longitude;
    public double altitude = 0;
    /**
     * null means no floor is set; Shape.floorContainsPosition treats such a position as outside
     * any shape that has a floor.
     */
    public Integer floor = null;

    public Position(double latitude_, double longitude_) {
        latitude = latitude_;
        longitude = longitude_;
    }

    public Position(double latitude_, double longitude_, double altitude_) {
        latitude = latitude_;
        longitude = longitude_;
        altitude = altitude_;
    }

    /**
     * Calculates the distance between two locations on Earth in meters.
     *
     * @param target the other position to calculate to
     * @return the distance in meters
     */
    public double distanceFromPosition(Position target) {
        Position p1 = this;
        Position p2 = target;

        double lat1 = p1.latitude * (Math.PI / 180.0f);
        double lon1 = p1.longitude * (Math.PI / 180.0f);
        double lat2 = p2.latitude * (Math.PI / 180.0f);
        double lon2 = p2.longitude * (Math.PI / 180.0f);

        double dLat = lat2 - lat1;
        double dLon = lon2 - lon1;

        // Haversine formula: a is the squared half-chord between the points; altitude and floor
        // play no part.
        double a = Math.pow(Math.sin(dLat * 0.5f), 2.0f) + Math.cos(lat1) * Math.cos(lat2) * Math.pow(Math.sin(dLon * 0.5f), 2.0f);
        // Rounding can push a slightly above 1, which would make sqrt(1 - a) NaN.
        a = Math.min(a, 1.0f);
        double c = 2.0f * Math.atan2(Math.sqrt(a), Math.sqrt(1.0f - a));
        double r = 6378.137;
        // Example: two points one degree of latitude apart give c ≈ 0.0174533 rad, so 6378.137 ×
        // 0.0174533 ≈ 111.32 km, returned as about 111320 m.
        double km = r * c;
        return km * 1000.0f;
    }


    public Boolean isValid() {
        // Bounds are inclusive, so ±90 latitude and ±180 longitude are valid.
        return  latitude >= -90.0f && latitude <= 90.0f && longitude >= -180.0f && longitude <= 180.0f;
    }

    /* Overrides */
    @Override
    public boolean equals(Object o) {
        if (o instanceof Position) {
            Position that = (Position)o;
            return DoubleComparison.dtr_isNearlyEqual(this.latitude, that.latitude, EqualityEpsilon)
                    && DoubleComparison.dtr_isNearlyEqual(this.longitude, that.longitude, EqualityEpsilon)
                    && DoubleComparison.dtr_isNearlyEqual(this.altitude, that.altitude, EqualityEpsilon)
                    && (this.floor == null? that.floor == null : this.floor.equals(that.floor));
        }
        return false;
    }


    @Override
    public int hashCode() {
        // Coordinates are compared within a tolerance in equals, so they add nothing to the hash;
        // only the floor, which equals compares exactly, is combined with multiplier 31.
        int result = 17;

        if (floor != null) {
            result = 31 * result + floor;
        }

        return result;
    }


    @Override
    public String toString() {
        DecimalFormatSymbols symbols = new DecimalFormatSymbols();
        // Prints eight decimal places after a literal '+' prefix, using the default locale's
        // symbols, so the decimal separator can vary by locale.
        DecimalFormat formatter = new DecimalFormat("+###.00000000", symbols);
        return "<" + formatter.format(latitude) + "," + formatter.format(longitude) + "> altitude: \"" + altitude + "\", floor: " + floor;
    }


    /* JSONCoding */
    public void encodeJSON(JSONCoder encoder) {
        encoder.encodeDouble(latitude, LAT_KEY);
        encoder.encodeDouble(longitude, LON_KEY);
        encoder.encodeDouble(altitude, ALT_KEY);
        encoder.encodeInt(floor, FLOOR_KEY);
    }

    public boolean isJSONIdentifiable() {
        return false;
    }

    public Position(JSONCoder decoder) {
        latitude = decoder.decodeDoubleForKeyWithDefault(LAT_KEY, 0.0f);
        longitude = decoder.decodeDoubleForKeyWithDefault(LON_KEY, 0.0f);
        altitude = decoder.decodeDoubleForKeyWithDefault(ALT_KEY, 0.0f);
        // Missing coordinates and altitude default to 0; floor is read without a default.
        floor = decoder.decodeIntForKey(FLOOR_KEY);
    }
}
