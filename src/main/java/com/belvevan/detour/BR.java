/*
 * Holds one constant, _all, fixed at zero, and nothing else.
 */
package com.belvevan.detour;

public class BR {
    public static final int _all = 0;
}
