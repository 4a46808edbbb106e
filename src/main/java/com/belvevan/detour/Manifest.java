package com.belvevan.detour;

/**
 * Both permission names begin with the application id com.belvevan.detour.
 */
public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE = "com.belvevan.detour.permission.C2D_MESSAGE";
        public static final String MAPS_RECEIVE = "com.belvevan.detour.permission.MAPS_RECEIVE";
    }
}
