/*
 * Puts one marker, drawn from the given bitmap, at the start location of the activity's revision.
 * It frames that point at a fixed zoom with user gestures and buttons switched off, and opens
 * directions to it when the map is tapped.
 */
package com.belvevan.detour.activities.store

import android.graphics.Bitmap

import com.belvevan.detour.core.SensorManager
import com.belvevan.detour.extensions.toLocation
import com.belvevan.detour.utils.getGoogleMapsDirectionsIntent
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.OnMapReadyCallback
import com.google.android.gms.maps.model.BitmapDescriptorFactory
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.MarkerOptions

internal class MapReadyCallback(private val activity: TourDetailActivity, private val icon : Bitmap ): OnMapReadyCallback {

	override fun onMapReady(map: GoogleMap) {
		val mapMarkerIcon = BitmapDescriptorFactory.fromBitmap(icon)
		// If the revision or its start location is null, the marker and camera fall back to
		// latitude 0, longitude 0.
		val stopLocation = activity.revision?.startLocation?.let { return@let LatLng(it.latitude, it.longitude) } ?: LatLng(0.0, 0.0)
		map.addMarker(MarkerOptions().position(stopLocation).icon(mapMarkerIcon))
		map.setOnMapClickListener {
			// The stop location is captured when the map becomes ready, so each tap uses that
			// point even if the revision changes later.
			val directionsIntent = getGoogleMapsDirectionsIntent(SensorManager.currentLocation, stopLocation.toLocation())
			activity.startActivity(directionsIntent)
		}

		// Zoom level 15 centres the camera on the stop.
		map.moveCamera(CameraUpdateFactory.newLatLngZoom(stopLocation, 15f))
		map.uiSettings.isMyLocationButtonEnabled = false
		map.uiSettings.isAllGesturesEnabled = false
		map.uiSettings.isZoomControlsEnabled = false
	}
}
