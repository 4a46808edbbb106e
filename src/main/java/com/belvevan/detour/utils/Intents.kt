/*
 * Builds ACTION_VIEW intents: plain browser intents for a URL or Uri, and walking directions on
 * the Google Maps URL scheme.
 */
package com.belvevan.detour.utils

import android.content.Intent
import android.location.Location
import android.net.Uri

fun getBrowserIntent(url: String): Intent = getBrowserIntent(Uri.parse(url))

fun getBrowserIntent(uri: Uri): Intent = Intent(Intent.ACTION_VIEW, uri)

/**
 * Without the JvmName this extension and the top-level getBrowserIntent(Uri) would clash on the
 * JVM as two static methods taking one Uri.
 */
@JvmName("getBrowserIntentForUri")
fun Uri.getBrowserIntent(): Intent = getBrowserIntent(this)

/**
 * Walking directions in Google Maps (or the browser) between two points.
 */
fun getGoogleMapsDirectionsIntent(fromLatitude: Double, fromLongitude: Double, toLatitude: Double, toLongitude: Double): Intent =
    directionsIntent("$fromLatitude,$fromLongitude", "$toLatitude,$toLongitude")

/**
 * Without a start, Maps starts from where the device is.
 */
fun getGoogleMapsDirectionsIntent(from: Location?, to: Location): Intent =
    directionsIntent(from?.let { "${it.latitude},${it.longitude}" }, "${to.latitude},${to.longitude}")

private fun directionsIntent(origin: String?, destination: String): Intent {
    val uri = Uri.parse("https://www.google.com/maps/dir/").buildUpon().appendQueryParameter("api", "1")
    // A null origin leaves the parameter out, so Maps starts from the device.
    origin?.let { uri.appendQueryParameter("origin", it) }
    // appendQueryParameter encodes the commas of each "latitude,longitude" pair.
    uri.appendQueryParameter("destination", destination).appendQueryParameter("travelmode", "walking")
    return Intent(Intent.ACTION_VIEW, uri.build())
}
