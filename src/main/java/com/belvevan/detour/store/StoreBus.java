/*
 * Creates one shared Otto Bus on the first get and reuses it afterwards.
 */
package com.belvevan.detour.store;

import com.squareup.otto.Bus;

public class StoreBus {
    private static Bus bus;
    public static Bus get() {
        if (bus == null) bus = new Bus();
        return bus;
    }


}
