package com.belvevan.detour.utils

import android.content.Intent
import android.location.Location
import android.net.Uri

/**
 * Opens the link in whatever app views it (normally the browser).
 */
fun getBrowserIntent(url: String): Intent = getBrowserIntent(Uri.parse(url))

fun getBrowserIntent(uri: Uri): Intent = Intent(Intent.ACTION_VIEW, uri)

@JvmName("browserIntentOf")
fun Uri.getBrowserIntent(): Intent = getBrowserIntent(this)

/**
 * Walking directions in Google Maps (or any app that opens its links). Without a start location
 * Maps starts from where the device is.
 */
fun getGoogleMapsDirectionsIntent(from: Location?, to: Location): Intent {
    val builder = Uri.parse("https://www.google.com/maps/dir/").buildUpon()
            .appendQueryParameter("api", "1")
    if (from != null) {
        builder.appendQueryParameter("origin", "${from.latitude},${from.longitude}")
    }
    builder.appendQueryParameter("destination", "${to.latitude},${to.longitude}")
            .appendQueryParameter("travelmode", "walking")
    return Intent(Intent.ACTION_VIEW, builder.build())
}

fun getGoogleMapsDirectionsIntent(fromLatitude: Double, fromLongitude: Double, toLatitude: Double, toLongitude: Double): Intent {
    val from = Location("").apply {
        latitude = fromLatitude
        longitude = fromLongitude
    }
    val to = Location("").apply {
        latitude = toLatitude
        longitude = toLongitude
    }
    return getGoogleMapsDirectionsIntent(from, to)
}
