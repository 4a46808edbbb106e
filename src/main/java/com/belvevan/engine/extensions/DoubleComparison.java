package com.belvevan.engine.extensions;

public class DoubleComparison {

    public static final double DBL_MIN = 2.2250738585072014E-308d;

    public static Boolean dtr_isNearlyEqual(double a, double b, double epsilon) {
        double absA = Math.abs(a);
        double absB = Math.abs(b);
        double diff = Math.abs(a - b);

        if (a == b) { // shortcut, handles infinities
            return true;
        } else if (a == 0 || b == 0 || diff < DBL_MIN) {
            // a or b is zero or both are extremely close to it
            // relative error is less meaningful here
            return (diff < (epsilon * DBL_MIN));
        } else { // use relative error
            // Math.min caps absA + absB, which overflows to infinity for very large inputs.
            return (diff / Math.min((absA + absB), Double.MAX_VALUE)) < epsilon;
        }
    }
}
