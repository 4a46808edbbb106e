/*
 * Null-safe equality that is true for the same reference, including both null.
 */
package com.belvevan.engine;

/**
 * Equality helpers
 */
public class Objects {

    public static boolean equals(Object lhs, Object rhs) {
        return lhs == rhs || (lhs != null && lhs.equals(rhs));
    }
}
