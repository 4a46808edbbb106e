package com.belvevan.detour.activities.hud;

import com.google.android.gms.maps.model.LatLng;

import static java.lang.Math.asin;
import static java.lang.Math.atan2;
import static java.lang.Math.cos;
import static java.lang.Math.pow;
import static java.lang.Math.sin;
import static java.lang.Math.sqrt;
import static java.lang.Math.toDegrees;
import static java.lang.Math.toRadians;

/*
 * Interpolates between LatLng objects
 */

public interface LatLngInterpolator {
    /**
     * Fraction 0 yields a and 1 yields b; values in between move from a toward b.
     */
    LatLng interpolate(float fraction, LatLng a, LatLng b);

    class Linear implements LatLngInterpolator {
        public LatLng interpolate(float fraction, LatLng a, LatLng b) {
            // Simple linear interpolation.
            // Note that this produces discontinuities where a value has two equal borders (180 and -180 are the same longitude)

            double lat1 = (b.latitude - a.latitude) * fraction + a.latitude;
            // With a at 179 and b at -179, halfway gives 0, running the long way round rather than
            // through 180.
            double lng1 = (b.longitude - a.longitude) * fraction + a.longitude;
            return new LatLng(lat1, lng1);
        }
    }

    class LinearFixed implements LatLngInterpolator {
        public LatLng interpolate(float fraction, LatLng a, LatLng b) {
            // Longitude can't be more than 180 or less than -180
            // So if the difference between the two is greater than 180, we need to correct for that
            // We can do this by subtracting 360 or -360 from the difference, depending on its sign
            // Just do an inline signum to determine whether to add or subtract 360

            double lat1 = (b.latitude - a.latitude) * fraction + a.latitude;

            double lngDiff = b.longitude - a.longitude;
            // Only longitude wraps; latitude is not corrected. With a at 179 and b at -179 the
            // difference is -358, becomes 2, and halfway gives 180.
            if (Math.abs(lngDiff) > 180) {
                // Opposite sign of the difference
                double signum = Math.signum(lngDiff) * -1;
                lngDiff += 360 * signum;
            }
            // The result can pass ±180; at fraction 1 in that example it is 181.
            double lng1 = fraction * lngDiff + a.longitude;

            return new LatLng(lat1, lng1);
        }
    }

    class Spherical implements LatLngInterpolator {
        /**
         * Interpolates between two LatLng points, treating them as if they exist on a sphere
         * Normally this can be pretty easy, our coordinates are already in spherical format,
         * But longitude has a hard time with wrap arounds, like interpolating between 179 and -179degrees
         * If we take these as cartesian coordinates the interpolation could end up like 179 -> 45 -> -179
         * Instead, we should go 179 -> 180/-180 -> -179 (as if it were going through a date line rather than through the planet)
         *
         * @return a new LatLng object between a and b
         */
        public LatLng interpolate(float fraction, LatLng a, LatLng b) {
            double fromLat = toRadians(a.latitude);
            double fromLng = toRadians(a.longitude);
            double toLat = toRadians(b.latitude);
            double toLng = toRadians(b.longitude);

            double cosFromLat = cos(fromLat);
            double cosToLat = cos(toLat);

            // Computes Spherical interpolation coefficients.
            double angle = computeAngleBetween(fromLat, fromLng, toLat, toLng);
            double sinAngle = sin(angle);
            // When the points coincide or are antipodal, sin(angle) is near 0 and the division
            // below would blow up, so a is returned unchanged.
            if (sinAngle < 1E-6) {
                return a;
            }
            // Slerp weights: fraction 0 gives a2 = 1 and b2 = 0, fraction 1 the reverse.
            double a2 = sin((1 - fraction) * angle) / sinAngle;
            double b2 = sin(fraction * angle) / sinAngle;

            // Converts from polar to vector and interpolate.
            double x = a2 * cosFromLat * cos(fromLng) + b2 * cosToLat * cos(toLng);
            double y = a2 * cosFromLat * sin(fromLng) + b2 * cosToLat * sin(toLng);
            double z = a2 * sin(fromLat) + b2 * sin(toLat);

            // Converts interpolated vector back to polar.
            double lat = atan2(z, sqrt(x * x + y * y));
            // atan2 keeps the longitude within ±180, so crossing the date line wraps instead of
            // jumping.
            double lng = atan2(y, x);
            return new LatLng(toDegrees(lat), toDegrees(lng));
        }

        /**
         * Returns the central angle in radians, from 0 to π.
         */
        private double computeAngleBetween(double fromLat, double fromLng, double toLat, double toLng) {
            // haversine formula
            double dLat = fromLat - toLat;
            double dLng = fromLng - toLng;
            return 2 * asin(sqrt(pow(sin(dLat / 2), 2) +
                    cos(fromLat) * cos(toLat) * pow(sin(dLng / 2), 2)));
        }
    }

}
