/*
 * Shows a full-screen Google map for the scene being toured: the route's markers and polylines, an
 * animated cursor at the user's position, and a camera that follows the route or the user while
 * tracking is on. onCreate adds the map fragment, the instructions fragment and, when a scene is
 * playing, the transport fragment. Once the map is ready, update draws overlays, places the cursor
 * and recenters. While resumed, position, compass, route and scene events from EngineBus and
 * AppBus rerun parts of that pipeline. A gesture-driven camera move turns tracking off, the
 * recenter button turns it back on, and the saved bundle keeps the flag across recreation.
 */
package com.belvevan.detour.activities.tourplayer

import android.animation.ObjectAnimator
import android.animation.TypeEvaluator
import android.content.Context
import android.content.Intent
import android.location.Location
import android.os.Bundle
import android.support.annotation.ColorInt
import android.support.v4.app.Fragment
import android.support.v7.app.AppCompatActivity
import android.util.DisplayMetrics
import android.util.Property
import android.util.TypedValue
import android.view.View
import android.widget.FrameLayout

import com.belvevan.detour.R
import com.belvevan.detour.activities.hud.LatLngInterpolator
import com.belvevan.detour.activities.hud.MapRouteDataSource
import com.belvevan.detour.activities.hud.TourInstructionsFragment
import com.belvevan.detour.core.AppBus
import com.belvevan.detour.core.Compass
import com.belvevan.detour.core.PermissionsHelper
import com.belvevan.detour.core.SensorManager
import com.belvevan.detour.core.SettingsController
import com.belvevan.detour.service.EventService
import com.belvevan.detour.service.TourController
import com.belvevan.detour.sync.SyncService
import com.belvevan.detour.utils.Constants
import com.belvevan.engine.EngineBus
import com.belvevan.engine.PlaybackState
import com.belvevan.engine.Scene
import com.belvevan.engine.extensions.PositionMeasuring
import com.belvevan.engine.routing.Route
import com.google.android.gms.maps.CameraUpdate
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.OnMapReadyCallback
import com.google.android.gms.maps.SupportMapFragment
import com.google.android.gms.maps.model.BitmapDescriptorFactory
import com.google.android.gms.maps.model.CameraPosition
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.LatLngBounds
import com.google.android.gms.maps.model.Marker
import com.google.android.gms.maps.model.MarkerOptions
import com.google.android.gms.maps.model.Polyline
import com.squareup.otto.Subscribe

/**
 * Acts as the instructions fragment's delegate for close and recenter presses, but only between
 * onResume and onPause, when the delegate is set.
 */
class HUDMapActivity : AppCompatActivity(), TourInstructionsFragment.Delegate {

  /**
   * Null until onMapReady runs; every drawing and camera method either returns early or uses safe
   * calls while it is null.
   */
  internal var map: GoogleMap? = null
  /**
   * Created in onMapReady at 0,0 and moved by updateCurrentPosMarker once a user position exists.
   */
  internal var currentPosMarker: Marker? = null
  /**
   * Overlays now on the map; recenterMap uses their contents to choose the camera framing, and
   * removeCurrentOverlays empties both lists before each redraw so overlays never pile up.
   */
  private val currentMarkers = ArrayList<Marker>()
  private val currentPolylines = ArrayList<Polyline>()
  private var transportFragment: TransportFragment? = null
  private var tourInstructionsFragment: TourInstructionsFragment? = null
  /**
   * Last position applied to the cursor; while null, the next position is set directly instead of
   * animated.
   */
  private var userCoordinate: LatLng? = null
  /**
   * Compass azimuth, used only to rotate the cursor, never the camera.
   */
  private var headingDegrees: Float = 0.toFloat()
  /**
   * Camera bearing, kept across recenters and replaced only when recenterMapOnRoute finds the user
   * inside the route bounds; 0 means north up.
   */
  private var heading: Double = 0.0
  /**
   * The first camera update jumps, and later ones animate.
   */
  private var cameraInitialized = false
  private var mapRouteDataSource: MapRouteDataSource? = null
  private var isUserTrackingEnabled = false
  /**
   * Set when a camera move starts and read when the camera goes idle.
   */
  private var isCameraMoveFromGesture = false
  private val syncService = SyncService.get()

  /**
   * Falls back to the default color when the intent was not built by getIntent.
   */
  private val tintColor: Int
    get() = intent.getIntExtra(TINT_COLOR_EXTRA, Constants.DETOUR_DEFAULT_COLOR)

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    setContentView(R.layout.activity_hud_map)
    // Tracking starts on; a saved value restored below overrides it.
    isUserTrackingEnabled = true

    createMapFragment()

    val supportFragmentManager = supportFragmentManager
    val fragmentTransaction = supportFragmentManager.beginTransaction()

    tourInstructionsFragment = TourInstructionsFragment.newInstance(true)
    val instructionsFrame = findViewById<View>(R.id.tour_instructions_fragment_container) as FrameLayout
    fragmentTransaction.add(instructionsFrame.id, tourInstructionsFragment as Fragment)

    if (TourController.isPlayingScene()) {
      // Only add the Transport Fragment if we have a scene.
      transportFragment = TransportFragment.newInstance(tintColor)
      val transportFrame = findViewById<View>(R.id.transport_fragment_container) as FrameLayout
      fragmentTransaction.add(transportFrame.id, transportFragment as Fragment)
    }

    // A single commit adds the instructions fragment and, if created, the transport fragment.
    fragmentTransaction.commit()

    if (savedInstanceState != null) {
      // Goes through setUserTrackingEnabled so the instructions fragment also shows the restored
      // state.
      setUserTrackingEnabled(savedInstanceState!!.getBoolean(IS_USER_TRACKING_ENABLED_KEY))
    }
  }

  override fun onStart() {
    super.onStart()
    tourInstructionsFragment?.animateToMapMode()
  }

  override fun onResume() {
    super.onResume()
    // Registering here and unregistering in onPause means the @Subscribe handlers below run only
    // while the activity is in the foreground.
    EngineBus.get().register(this)
    AppBus.get().register(this)

    EventService.logEvent("hud_map_viewed")

    tourInstructionsFragment?.delegate = this
  }

  override fun onPause() {
    super.onPause()
    EngineBus.get().unregister(this)
    AppBus.get().unregister(this)

    tourInstructionsFragment?.delegate = null
  }

  override fun onSaveInstanceState(outState: Bundle?) {
    super.onSaveInstanceState(outState)
    outState?.putBoolean(IS_USER_TRACKING_ENABLED_KEY, isUserTrackingEnabled)
  }

  private fun createMapFragment() {
    val mapFragment = SupportMapFragment()
    val mapFrame = R.id.map_container
    // The map fragment has its own transaction, committed before the one built in onCreate.
    supportFragmentManager.beginTransaction().add(mapFrame, mapFragment).commit()

    mapFragment.getMapAsync(object : OnMapReadyCallback {
      override fun onMapReady(googleMap: GoogleMap) {
        val gMap = googleMap
        this@HUDMapActivity.map = googleMap

        val settings = gMap.uiSettings
        settings.isScrollGesturesEnabled = true
        settings.isZoomControlsEnabled = false
        settings.isMyLocationButtonEnabled = false
        settings.isIndoorLevelPickerEnabled = false

        // Anchor (.5, .78) puts the point at the icon's horizontal center and 78% of the way down
        // on the coordinate.
        var opts = MarkerOptions()
            .position(LatLng(0.0, 0.0))
            .icon(BitmapDescriptorFactory.fromResource(R.drawable.map_cursor))
            .anchor(.5f, .78f)
        currentPosMarker = gMap.addMarker(opts)

        gMap.setOnCameraMoveStartedListener(object : GoogleMap.OnCameraMoveStartedListener {
          override fun onCameraMoveStarted(reason: Int) {
            isCameraMoveFromGesture = reason == GoogleMap.OnCameraMoveStartedListener.REASON_GESTURE
          }
        })

        gMap.setOnCameraIdleListener(object : GoogleMap.OnCameraIdleListener {
          override fun onCameraIdle() {
            val position = gMap.cameraPosition
            // In pan-to-move mode the camera target, with the camera bearing, is fed to
            // SensorManager as the user's location, so panning the map moves the simulated user.
            if (SettingsController.isPanToMoveEnabled) {
              // Use the camera target as the user's location
              val fakeUserLocation = Location("Detour")
              fakeUserLocation.latitude = position.target.latitude
              fakeUserLocation.longitude = position.target.longitude
              fakeUserLocation.bearing = position.bearing
              SensorManager.setLocation(fakeUserLocation)
            }
            // Any move a gesture started disables tracking once the camera settles, so later
            // updates do not snap the camera back.
            if (isCameraMoveFromGesture) {
              setUserTrackingEnabled(false)
            }
          }
        })

        // The my-location layer is turned on only with location permissions granted, and a
        // SecurityException just leaves it off.
        if (PermissionsHelper.areLocationPermissionsGranted(this@HUDMapActivity)) {
          try {
            gMap.isMyLocationEnabled = SettingsController.showDetectedLocation
          } catch (e: SecurityException) {
            // Ignored: the location layer is optional
          }
        }

        // First full draw; calls made before the map existed drew nothing.
        update()
      }
    })
  }

  /**
   * Overlays come first because recenterMap reads currentMarkers and currentPolylines, and the
   * cursor comes next so userCoordinate is fresh for the camera.
   */
  internal fun update() {
    updateOverlays()
    updateCurrentPosMarker()
    recenterMap()
  }

  private fun updateOverlays() {
    val route = getRoute()
    // Without a map or a route, existing overlays are left untouched.
    if (map == null || route == null) {
      return
    }

    removeCurrentOverlays()
    addOverlaysForRoute(route!!)
  }

  private fun updateMarkerRotation() {
    currentPosMarker?.rotation = headingDegrees
  }

  private fun addOverlaysForRoute(route: Route) {
    val map = this@HUDMapActivity.map ?: return

    // Built once with the tint color and reused for every later route.
    if (mapRouteDataSource == null) {
      mapRouteDataSource = MapRouteDataSource(tintColor, resources)
    }

    val routeData = mapRouteDataSource?.featuresForRoute(route)
    if (routeData != null) {
      for (options in routeData.markerOptions) {
        val marker = map.addMarker(options)
        currentMarkers.add(marker)
      }
      for (options in routeData.polylineOptions) {
        val polyline = map.addPolyline(options)
        currentPolylines.add(polyline)
      }
    }
  }

  private fun recenterMap() {
    if (!isUserTrackingEnabled) {
      return
    }

    // Priority: fit every polyline point, else the first marker, else the user; both floor checks
    // always return true, so only the list sizes decide.
    if (currentPolylines.size > 0 && isRouteOnSelectedFloor) {
      recenterMapOnRoute()
    } else if (currentMarkers.size > 0 && isRouteOnSelectedFloor) {
      recenterMapOnFirstRouteMarker()
    } else {
      recenterMapOnUserLocation()
    }
  }

  private fun recenterMapOnRoute() {
    val boundsBuilder = LatLngBounds.Builder()
    for (polyline in currentPolylines) {
      for (lng in polyline.points) {
        boundsBuilder.include(lng)
      }
    }
    if (isUserOnSelectedFloor) {
      addUserPositionToBounds(boundsBuilder)
    }

    // The step heading is adopted only when the user lies inside the route bounds; otherwise the
    // camera keeps its previous bearing.
    val userPositionInMapRect = isUserPositionInMapRect(boundsBuilder)
    if (isUserTrackingEnabled && userPositionInMapRect && isUserOnSelectedFloor) {
      heading = headingForCurrentRouteStep()
    }
    val bounds = boundsBuilder.build()
    moveCamera(bounds, heading)
  }

  private fun recenterMapOnFirstRouteMarker() {
    val boundsBuilder = LatLngBounds.Builder()
    // Only the first marker is framed, plus the user when known.
    boundsBuilder.include(currentMarkers[0].position)
    if (isUserOnSelectedFloor) {
      addUserPositionToBounds(boundsBuilder)
    }
    val bounds = boundsBuilder.build()
    moveCamera(bounds, heading)
  }

  private fun isUserPositionInMapRect(boundsBuilder: LatLngBounds.Builder): Boolean {
    return if (userCoordinate != null) {
      boundsBuilder.build().contains(userCoordinate)
    } else false
  }

  private val isRouteOnSelectedFloor: Boolean
    get() = true

  private val isUserOnSelectedFloor: Boolean
    get() = true

  /**
   * Bearing from the step's first waypoint straight to its last, ignoring those between; returns 0
   * for no route, no current step, fewer than two waypoints or a missing position.
   */
  private fun headingForCurrentRouteStep(): Double {
    val route = getRoute()
    if (route == null) {
      return 0.0
    }
    val currentStep = route!!.currentStep
    if (currentStep == null || currentStep!!.waypoints.size <= 1) {
      return 0.0
    }
    val waypoints = currentStep!!.waypoints
    val firstPosition = waypoints[0].position
    val lastPosition = waypoints[waypoints.size - 1].position
    return if (firstPosition == null || lastPosition == null) {
      0.0
    } else PositionMeasuring.directionToPosition(firstPosition, lastPosition)
  }

  private fun addUserPositionToBounds(builder: LatLngBounds.Builder) {
    if (userCoordinate != null) {
      builder.include(userCoordinate)
    }
  }

  /**
   * Single-point bounds have zero span, so both zoom terms are infinite and getCameraUpdate
   * settles on the cap of 19.
   */
  private fun recenterMapOnUserLocation() {
    if (userCoordinate == null) {
      return
    }
    val builder = LatLngBounds.Builder()
    builder.include(userCoordinate)
    val bounds = builder.build()
    moveCamera(bounds, heading)
  }

  private fun moveCamera(bounds: LatLngBounds, heading: Double) {
    val metrics = DisplayMetrics()
    windowManager.defaultDisplay.getMetrics(metrics)

    val transportBarHeight = resources.getDimension(R.dimen.transport_bar_height)

    val width = metrics.widthPixels
    // Two transport bar heights are taken from the screen height, and the full screen width is
    // kept.
    val height = (metrics.heightPixels - 2 * transportBarHeight).toInt()

    val cameraUpdate = getCameraUpdate(bounds, width, height, heading)
    val gMap = map

    if (!cameraInitialized) {
      cameraInitialized = true
      gMap?.moveCamera(cameraUpdate)
    } else {
      // 1000 ms animation.
      val duration = (1.0f * 1000).toInt()
      gMap?.animateCamera(cameraUpdate, duration, null)
    }
  }

  /**
   * Chooses the largest whole Mercator zoom at which the bounds fit the given pixel size, caps it
   * at 19, and centers on the bounds with the given bearing; the fit assumes a north-up view.
   */
  private fun getCameraUpdate(bounds: LatLngBounds,
                              boundsPixelWidth: Int,
                              boundsPixelHeight: Int,
                              heading: Double): CameraUpdate {
    val ne = bounds.northeast
    val sw = bounds.southwest

    // Fraction of the world's Mercator height the bounds cover.
    val latFraction = (latRad(ne.latitude) - latRad(sw.latitude)) / Math.PI

    var lngDiff = ne.longitude - sw.longitude
    // A negative span means the bounds cross the antimeridian: ne -170 and sw 170 give -340 + 360
    // = 20, a fraction of 20/360.
    if (lngDiff < 0) {
      lngDiff += 360
    }
    val lngFraction = lngDiff / 360

    // Keep a minimum viewport size.
    val minWidth = 200f
    val minHeight = 200f
    // Each side is kept at 200 px or more.
    val widthPx = Math.max(boundsPixelWidth, minWidth.toInt()).toFloat()
    val heightPx = Math.max(boundsPixelHeight, minHeight.toInt()).toFloat()

    val tileSize = 256f

    // World size at zoom 0 in pixels, 256 dp converted with the screen density.
    val tileSizePx = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
        tileSize,
        resources.displayMetrics)

    val viewPortHeightPx = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
        tileSize,
        resources.displayMetrics)

    // At density 1 with heightPx 1000 and latFraction 0.01: 1000 / 256 / 0.01 ≈ 390.6, log2 ≈
    // 8.61, floor gives 8.
    val latZoom = zoom(heightPx, viewPortHeightPx, latFraction)
    val lngZoom = zoom(widthPx, tileSizePx, lngFraction)
    // The smaller zoom wins so both axes fit, and toInt turns an infinite zoom into Int.MAX_VALUE
    // before the cap applies.
    val maxZoom = Math.min(latZoom, lngZoom).toInt()

    val maxZoomThresh = 19
    val zoom = Math.min(maxZoom, maxZoomThresh)

    return CameraUpdateFactory.newCameraPosition(CameraPosition.Builder()
        .bearing(heading.toFloat())
        .target(bounds.center)
        .zoom(zoom.toFloat())
        .build())
  }

  private fun latRad(lat: Double): Double {
    // Half the Mercator y of the latitude, clamped to ±π then halved again, so results lie in
    // [-π/2, π/2]; latitude 0 gives log(1) = 0.
    val sin = Math.sin(lat * Math.PI / 180)
    val radX2 = Math.log((1 + sin) / (1 - sin))
    return Math.max(Math.min(radX2 / 2, Math.PI), -Math.PI) / 2
  }

  private fun zoom(mapPx: Float, worldPx: Float, fraction: Double): Double {
    // floor(log2(mapPx / worldPx / fraction)) is the highest zoom at which the covered fraction of
    // the world still fits in mapPx.
    return Math.floor(Math.log(mapPx.toDouble() / worldPx / fraction) / Math.log(2.0))
  }

  private fun removeCurrentOverlays() {
    for (marker in currentMarkers) {
      marker.remove()
    }
    currentMarkers.clear()

    for (polyline in currentPolylines) {
      polyline.remove()
    }
    currentPolylines.clear()
  }

  /**
   * The cursor moves only when TourController reports a non-null position, so a missing position
   * leaves it where it was.
   */
  private fun updateCurrentPosMarker() {
    if (currentPosMarker == null) {
      return
    }

    val userPosition = TourController.userPosition
    // User Position may be null. This is initialized as if the user is located in null island.
    if (userPosition != null) {

      val newLatlng = LatLng(userPosition.latitude, userPosition.longitude)
      // The first fix is placed directly, and later fixes animate from the marker's current
      // position.
      if (userCoordinate == null) {
        currentPosMarker?.position = newLatlng
      } else {
        animateMarker(newLatlng)
      }

      userCoordinate = newLatlng
    }
  }

  private val latLngInterpolator = LatLngInterpolator.Linear()

  /**
   * ObjectAnimator drives the marker's position through a Property looked up by the name
   * "position", with LatLngInterpolator.Linear computing each frame over 200 ms.
   */
  private fun animateMarker(destination: LatLng) {

    val evaluator = object : TypeEvaluator<LatLng> {
      override fun evaluate(fraction: Float, startValue: LatLng, endValue: LatLng): LatLng {
        return latLngInterpolator.interpolate(fraction, startValue, endValue)
      }
    }
    val property = Property.of(Marker::class.java, LatLng::class.java, "position")
    val animator = ObjectAnimator.ofObject(currentPosMarker, property, evaluator, destination)
    animator.duration = USER_MARKER_ANIMATION_DURATION.toLong()
    animator.start()
  }

  internal fun setUserTrackingEnabled(trackingEnabled: Boolean) {
    isUserTrackingEnabled = trackingEnabled
    // Tells the instructions fragment whether the map is centered on the user.
    tourInstructionsFragment?.setIsMapCentered(isUserTrackingEnabled)
  }

  private fun getRoute(): Route? {
    return TourController.scene?.route
  }

  @Subscribe
  fun onLocationChanged(event: TourController.DidUpdateUserPositionEvent) {
    // Position changes move the cursor and recenter but leave overlays as drawn.
    updateCurrentPosMarker()
    recenterMap()
  }

  @Subscribe
  fun onSceneDidChangePlaybackState(event: Scene.DidChangePlaybackStateEvent) {
    // Only a stop closes the map, and followers in a sync session keep it open.
    if (event.playbackState != PlaybackState.Stopped) {
      return
    }

    if (!syncService.isFollower) {
      finish()
    }
  }

  @Subscribe
  fun onSceneDidEnd(event: Scene.DidEndEvent) {
    val scene = event.scene
    // Ends of scenes other than the current one are ignored.
    if (scene == TourController.scene) {
      finish()
    }
  }

  @Subscribe
  fun onSceneDidUpdateRoute(event: Scene.DidUpdateRouteEvent) {
    // Events without a route or a current step are ignored; otherwise overlays are rebuilt from
    // TourController's current scene route, not the event's.
    val route = event.route
    if (route == null) {
      return
    }

    val currentStep = event.step ?: return

    updateOverlays()
    recenterMap()
  }

  @Subscribe
  fun onCompassChanged(compass: Compass) {
    // The azimuth rotates only the cursor, and the camera bearing is untouched.
    headingDegrees = compass.azimuth.toFloat()
    updateMarkerRotation()
  }

  // region TourInstructionsFragment.Delegate

  override fun onCloseMapPressed() {
    finish()
  }

  override fun onRecenterMapPressed() {
    // Tracking is re-enabled before recentering, since recenterMap does nothing while it is off.
    setUserTrackingEnabled(true)
    recenterMap()
  }

  // endregion

  companion object {

    /**
     * Bundle key for the tracking flag across recreation.
     */
    private val IS_USER_TRACKING_ENABLED_KEY = "IS_USER_TRACKING_ENABLED_KEY"

    /**
     * Cursor animation length in milliseconds.
     */
    private val USER_MARKER_ANIMATION_DURATION = 200

    // Bundle Extras
    private val TINT_COLOR_EXTRA = "TINT_COLOR_EXTRA"

    /**
     * Builds the launch intent carrying the tint color that tintColor reads back.
     */
    fun getIntent(context: Context, @ColorInt tourColor: Int): Intent {
      val intent = Intent(context, HUDMapActivity::class.java)
      intent.putExtra(TINT_COLOR_EXTRA, tourColor)
      return intent
    }
  }
}
