// Stand-in for the Google Maps SDK: the starting camera and zoom limit a map is created with.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;

public final class GoogleMapOptions {
    CameraPosition camera;
    float maxZoomPreference = GoogleMap.MAX_ZOOM;

    public GoogleMapOptions camera(CameraPosition camera) {
        this.camera = camera;
        return this;
    }

    public GoogleMapOptions maxZoomPreference(float maxZoomPreference) {
        this.maxZoomPreference = maxZoomPreference;
        return this;
    }
}
