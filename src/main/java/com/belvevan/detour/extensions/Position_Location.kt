/*
 * Converts between engine positions, Android locations and Maps coordinates, copying latitude,
 * longitude and, where present, altitude. Every created location carries the same fixed provider
 * name.
 */
package com.belvevan.detour.extensions

import android.location.Location
import com.belvevan.engine.geometry.Position
import com.google.android.gms.maps.model.LatLng

fun Position.toLocation() : Location
{
    return Location("Detour").also {
        it.latitude = this.latitude
        it.longitude = this.longitude
        it.altitude = this.altitude
    }
}

fun Location.toPosition() : Position
{
    return Position(this.latitude, this.longitude, this.altitude)
}

/**
 * LatLng has no altitude, so the resulting location leaves altitude unset.
 */
fun LatLng.toLocation() : Location
{
    return Location("Detour").also {
        it.latitude = this.latitude
        it.longitude = this.longitude
    }
}
