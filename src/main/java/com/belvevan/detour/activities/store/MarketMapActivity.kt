/*
 * Shows a map of one market's published tours, with a marker at each tour's start location and a
 * bottom sheet describing the tapped tour. onCreate finds the market from the id that getIntent
 * puts in the intent and closes the screen if no market matches. It then sets up the toolbar and
 * calls setUpMap. setUpMap builds the marker options first, then swaps in a map fragment centred
 * on the market. Once the map is ready it adds the markers and wires the location source and
 * listeners. The marker click listener and the bottom sheet callback share the selected marker: a
 * click highlights the marker and expands the sheet, and collapsing the sheet restores the normal
 * icon.
 */
package com.belvevan.detour.activities.store

import android.content.Context
import android.content.Intent
import android.location.Location
import android.os.Bundle
import android.support.design.widget.BottomSheetBehavior
import android.support.graphics.drawable.VectorDrawableCompat
import android.support.v4.content.res.ResourcesCompat
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.CardView
import android.support.v7.widget.Toolbar
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import com.belvevan.detour.R
import com.belvevan.detour.apiclient.models.Market
import com.belvevan.detour.apiclient.models.TourRevision
import com.belvevan.detour.core.AppBus
import com.belvevan.detour.core.PermissionsHelper
import com.belvevan.detour.core.SensorManager
import com.belvevan.detour.core.SettingsController
import com.belvevan.detour.extensions.ImgixFormat
import com.belvevan.detour.extensions.imgixImage
import com.belvevan.detour.store.MarketStore
import com.belvevan.detour.store.TourStore
import com.belvevan.detour.ui.RoundedRectTransform
import com.belvevan.detour.utils.MapMarkerGenerator
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.GoogleMapOptions
import com.google.android.gms.maps.LocationSource
import com.google.android.gms.maps.MapFragment
import com.google.android.gms.maps.MapsInitializer
import com.google.android.gms.maps.OnMapReadyCallback
import com.google.android.gms.maps.model.BitmapDescriptorFactory
import com.google.android.gms.maps.model.CameraPosition
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.LatLngBounds
import com.google.android.gms.maps.model.Marker
import com.google.android.gms.maps.model.MarkerOptions
import com.squareup.otto.Subscribe
import com.squareup.picasso.Picasso

class MarketMapActivity : AppCompatActivity() {

    /**
     * This first instance is replaced in setUpMap by one built with camera options, before any
     * fragment transaction uses it.
     */
    private var mapFragment = MapFragment.newInstance()

    /**
     * Keeps each revision beside its marker options, so the marker can be tagged with the
     * revision's id once the map exists.
     */
    internal data class MappedRevision(val revision: TourRevision, val makerOptions: MarkerOptions)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_market_map)

        // The key is the one getIntent writes, so callers should build the intent through
        // getIntent.
        val marketId: String = this.intent.getStringExtra(MARKET_ID_EXTRA)

        val market: Market? = MarketStore.findMarket(marketId)
        // finish() does not stop this method, so the return keeps the toolbar and map from being
        // set up for a market that was not found.
        if (market == null) {
            finish()
            return
        }

        val toolbar = this.findViewById<Toolbar>(R.id.toolbar)
        this.setSupportActionBar(toolbar)
        val arrowDrawable = VectorDrawableCompat.create(resources, R.drawable.ic_back_arrow, theme)
        arrowDrawable?.setTint(ResourcesCompat.getColor(resources, R.color.White, theme))

        supportActionBar?.setHomeAsUpIndicator(arrowDrawable)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setDisplayShowTitleEnabled(true)
        supportActionBar?.title = market.name

        this.setUpMap(market)
    }

    override fun onResume() {
        super.onResume()
    }

    private fun setUpMap(market: Market) {
        // Tours without a published revision are dropped here, so they never get a marker.
        val revisions = market.getStoreTours().mapNotNull { it.publishedRevision() }

        // Initialising the maps library here lets BitmapDescriptorFactory be used while building
        // marker options, before the map itself is ready.
        MapsInitializer.initialize(this)


        val revisionsToAddToMap: MutableList<MappedRevision> = mutableListOf()

        // Add the annotations
        val markerHeight = resources.getDimension(R.dimen.market_map_marker_height).toInt()

        val normalColor = ResourcesCompat.getColor(resources, R.color.DetourGreen, theme)

        val bottomSheet = this.findViewById<CardView>(R.id.bottom_sheet)
        val bottomSheetBehavior = BottomSheetBehavior.from(bottomSheet)

        // One bitmap serves every unselected marker and is reused to restore a marker when it is
        // deselected.
        val markerIcon = MapMarkerGenerator.getMarkerIcon(this, normalColor, markerHeight)

        // Set the defaults
        val options = GoogleMapOptions().camera(
                CameraPosition.Builder()
                        .target(LatLng(market.latitude, market.longitude))
                        .zoom(12f).build()).maxZoomPreference(16f)

        // The camera opens on the market's coordinates at zoom 12 and can never zoom closer than
        // 16; the new fragment replaces whatever is in the map container.
        this.mapFragment = MapFragment.newInstance(options)
        this.fragmentManager.beginTransaction().replace(R.id.market_details_map_fragment,  this.mapFragment).commit()

        revisions.forEach {
            val tourRevision: TourRevision = it
            // A revision with no start location is skipped, and return@forEach moves on to the
            // next revision.
            val startLocation = tourRevision.startLocation ?: return@forEach

            val position = LatLng(startLocation.latitude, startLocation.longitude)
            val markerOptions = MarkerOptions()
                    .position(position)
                    .anchor(0.5f, 0.5f)
                    .draggable(false)
                    .icon(BitmapDescriptorFactory.fromBitmap(markerIcon))
            revisionsToAddToMap.add(MappedRevision(tourRevision, markerOptions))
        }

        // With no markers the method stops before getMapAsync, so no listeners are attached. This
        // also avoids building bounds from zero points, which LatLngBounds.Builder rejects.
        if (revisionsToAddToMap.isEmpty()) {
            return
        }

        // The smallest box holding every start point; it is used both for the first camera fit and
        // for the my-location button.
        val builder = LatLngBounds.builder()
        revisionsToAddToMap.forEach { builder.include(it.makerOptions.position) }
        val bounds = builder.build()

        this.mapFragment.getMapAsync(object : OnMapReadyCallback {
            override fun onMapReady(map: GoogleMap) {
                // This is shared by the marker click listener and the bottom sheet callback, which
                // together keep at most one marker highlighted.
                var selectedMarker: Marker? = null

                // Feeds the blue-dot layer from the app's location: activate joins the bus and
                // pushes the current location at once, then each location event is forwarded until
                // deactivate.
                map.setLocationSource(object : LocationSource {
                    private var changeListener: LocationSource.OnLocationChangedListener? = null

                    override fun deactivate() {
                        // Leaving the bus stops further events from reaching a listener the map
                        // has released.
                        AppBus.get().unregister(this)
                        this.changeListener = null
                    }

                    override fun activate(listener: LocationSource.OnLocationChangedListener?) {
                        AppBus.get().register(this)

                        this.changeListener = listener
                        this.changeListener?.onLocationChanged(SensorManager.currentLocation)
                    }

                    @Subscribe
                    fun onLocationChange(event: SensorManager.DidUpdateLocationEvent) {
                        this.changeListener?.onLocationChanged(event.location)
                    }
                })

                // The my-location layer, and with it this location source, is only turned on when
                // location permission has been granted.
                if (PermissionsHelper.areLocationPermissionsGranted(this@MarketMapActivity)) {
                    map.isMyLocationEnabled = true
                }

                map.setOnMyLocationButtonClickListener(object : GoogleMap.OnMyLocationButtonClickListener {
                    override fun onMyLocationButtonClick(): Boolean {
                        val currentLocation = SensorManager.currentLocation

                        if (currentLocation != null) {
                            // The marker bounds are widened to include the user, so both stay in
                            // view, with markerHeight pixels of padding. Returning true skips the
                            // map's default recentring; with no known location, false leaves the
                            // default behaviour in place.
                            val newBounds = bounds.including(LatLng(currentLocation.latitude, currentLocation.longitude))
                            map.animateCamera(CameraUpdateFactory.newLatLngBounds(newBounds, markerHeight))
                            return true
                        } else {
                            return false
                        }
                    }
                })


                map.setOnCameraIdleListener(object : GoogleMap.OnCameraIdleListener {
                    override fun onCameraIdle() {
                        val newCameraPosition = map.cameraPosition

                        // With pan-to-move on, the point where the camera settles is pushed to
                        // SensorManager as the current location, along with the camera's bearing.
                        if (SettingsController.isPanToMoveEnabled) {
                            val newLocation = Location("Detour")
                            newLocation.latitude = newCameraPosition.target.latitude
                            newLocation.longitude = newCameraPosition.target.longitude
                            newLocation.bearing = newCameraPosition.bearing

                            SensorManager.setLocation(newLocation)
                        }
                    }
                })

                // Add the markers
                revisionsToAddToMap.forEach {
                    val tourRevision = it.revision
                    val marker = map.addMarker(it.makerOptions)
                    // The tag carries the tour id the click listener looks up. If the metadata is
                    // missing the tag is null, and clicks on that marker are ignored.
                    marker.tag = tourRevision.metadata?.id
                }

                val selectedMarkerColor = ResourcesCompat.getColor(resources, R.color.DetourGreenPressed, this@MarketMapActivity.theme)
                // The selected icon uses a darker colour and is 1.2 times taller, e.g. a 50 px
                // marker becomes 60 px.
                val selectedMarkerIcon = MapMarkerGenerator.getMarkerIcon(this@MarketMapActivity, selectedMarkerColor, (markerHeight * 1.2).toInt())

                // Set up interaction
                map.setOnMarkerClickListener(object : GoogleMap.OnMarkerClickListener {
                    override fun onMarkerClick(element: Marker): Boolean {
                        // Change the color of the marker
                        val tourId = element.tag as? String ?: return false
                        val tour = TourStore.tourForIdentifier(tourId) ?: return false

                        // The previously selected marker gets its normal icon back before
                        // selection moves, so only one marker stays highlighted.
                        if (element != selectedMarker) {
                            selectedMarker?.setIcon(BitmapDescriptorFactory.fromBitmap(markerIcon))
                            selectedMarker = element
                        }

                        element.setIcon(BitmapDescriptorFactory.fromBitmap(selectedMarkerIcon))

                        // The same dimension is used for both the width and the height of the
                        // requested thumbnail.
                        val size = resources.getDimension(R.dimen.market_map_marker_height)

                        this@MarketMapActivity.findViewById<TextView>(R.id.marker_title).text = tour.name

                        Picasso.with(this@MarketMapActivity)
                                .load(imgixImage(tour.browseImage, size, size, ImgixFormat.JPEG))
                                .transform(RoundedRectTransform(20f))
                                .fit()
                                .centerCrop()
                                .into(this@MarketMapActivity.findViewById<ImageView>(R.id.tour_image))

                        // Update the bottom sheet
                        bottomSheetBehavior.state = BottomSheetBehavior.STATE_EXPANDED
                        // The listener is replaced on every marker click, so the button always
                        // opens the tour that was tapped last.
                        this@MarketMapActivity.findViewById<Button>(R.id.open_tour_button).setOnClickListener(object : View.OnClickListener {
                            override fun onClick(v: View?) {
                                val intent = TourDetailActivity.getIntent(this@MarketMapActivity, tourId, TourDetailActivity.SelectionSource.MARKET_MAP)
                                this@MarketMapActivity.startActivity(intent)
                            }
                        })

                        return true
                    }
                })

                map.setOnMapClickListener(object : GoogleMap.OnMapClickListener {
                    override fun onMapClick(point: LatLng) {
                        // Collapse the bottom sheet
                        if (bottomSheetBehavior.state != BottomSheetBehavior.STATE_COLLAPSED) {
                            bottomSheetBehavior.state = BottomSheetBehavior.STATE_COLLAPSED
                        }
                    }
                })

                map.setOnMapLoadedCallback(object : GoogleMap.OnMapLoadedCallback {
                    override fun onMapLoaded() {

                        // Waiting for the map to load ensures the map has a size, which fitting
                        // bounds with padding needs. All markers are then framed with markerHeight
                        // pixels of padding.
                        map.animateCamera(CameraUpdateFactory.newLatLngBounds(bounds, markerHeight))
                    }
                })

                bottomSheetBehavior.setBottomSheetCallback(object : BottomSheetBehavior.BottomSheetCallback() {
                    override fun onStateChanged(bottomSheet: View, newState: Int) {
                        // Any route to the collapsed state, whether a map tap or a drag, clears
                        // the highlight and the shared selection.
                        if (newState == BottomSheetBehavior.STATE_COLLAPSED) {
                            // Deselect the marker
                            selectedMarker?.setIcon(BitmapDescriptorFactory.fromBitmap(markerIcon))
                            selectedMarker = null
                        }
                    }

                    override fun onSlide(bottomSheet: View, slideOffset: Float) {
                    }

                })
            }
        })
    }

    companion object {
        /**
         * Written by getIntent and read back in onCreate.
         */
        private val MARKET_ID_EXTRA = "MARKET_ID_EXTRA"

        /**
         * Builds the intent that opens this screen for the market with the given id.
         */
        fun getIntent(context: Context, marketId: String): Intent {
            val intent = Intent(context, MarketMapActivity::class.java)
            intent.putExtra(MARKET_ID_EXTRA, marketId)

            return intent
        }
    }
}
