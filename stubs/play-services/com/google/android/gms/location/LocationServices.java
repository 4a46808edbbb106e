// Stand-in for Google Play services location: the location API and its fused provider (on Android's LocationManager).
package com.google.android.gms.location;

import com.google.android.gms.common.api.Api;

public final class LocationServices {
    public static final Api API = new Api("LocationServices.API");
    public static final FusedLocationProviderApi FusedLocationApi = new LocationManagerFusedProvider();

    private LocationServices() {
    }
}
