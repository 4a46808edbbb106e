/*
 * Fills a store header row for one tour collection. It shows the market name and collection name,
 * an HTML description in a WebView, a purchase button and a still map of the tours' start points.
 * bind stores the view model and its collection, then calls onResume, which resumes the MapView
 * and redraws the map, then sets up the button. The host must forward its lifecycle calls to the
 * MapView, starting with onCreate. The map's saved state is kept in a nested bundle under its own
 * key.
 */
package com.belvevan.detour.activities.store.holder

import android.os.Bundle
import android.util.Log
import android.view.View
import android.webkit.WebView
import android.widget.Button
import android.widget.TextView
import com.belvevan.detour.R
import com.belvevan.detour.activities.store.viewmodel.TourCollectionHeaderViewModel
import com.belvevan.detour.apiclient.models.TourCollection
import com.belvevan.detour.extensions.htmlWithTemplate
import com.belvevan.detour.iab.ProductStore
import com.belvevan.detour.ui.holder.BetterViewHolder
import com.belvevan.detour.utils.MapMarkerGenerator
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.MapView
import com.google.android.gms.maps.model.BitmapDescriptorFactory
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.LatLngBounds
import com.google.android.gms.maps.model.MarkerOptions

class TourCollectionHeaderViewHolder(view: View) : BetterViewHolder<TourCollectionHeaderViewModel>(view) {
    /**
     * Set by bind and read later by setUpPurchaseButton and setUpMap; both methods do nothing
     * until bind has run.
     */
    private var collection: TourCollection? = null
    private var viewModel: TourCollectionHeaderViewModel? = null

    override fun bind(viewModel: TourCollectionHeaderViewModel) {
        this.viewModel = viewModel
        this.collection = viewModel.collection
        view.findViewById<TextView>(R.id.market_name).text = collection?.market?.name
        view.findViewById<TextView>(R.id.market_name).setTextColor(viewModel.collection.tintColor)
        view.findViewById<TextView>(R.id.collection_name).text = collection?.name
        // The collection's about text is wrapped in a template whose links use the tint colour; a
        // null about text gives a null HTML string.
        val htmlString = collection?.about?.htmlWithTemplate(view.context, linkColor = viewModel.collection.tintColor)
        view.findViewById<WebView>(R.id.collection_description).loadDataWithBaseURL(null, htmlString, "text/html", "UTF-8", null)

        // The map is redrawn here so that each bind shows the new collection's markers, not only
        // the markers drawn at resume time.
        onResume()
        setUpPurchaseButton()
    }


    private fun setUpPurchaseButton() {
        val collection = collection ?: return

        val purchaseButton = view.findViewById<Button>(R.id.purchase_button)
        val sku = collection.mobileProductId
        // The button starts hidden, and every early return below leaves it hidden; INVISIBLE still
        // keeps its space in the layout.
        purchaseButton.visibility = View.INVISIBLE

        if (!collection.isPurchaseRequired()) {
            return
        }

        if (sku.isNullOrBlank()) {
            Log.e(TAG, "Collection ${collection.name} needs purchase but doesn't have a mobile product id")
            purchaseButton.visibility = View.INVISIBLE
            return
        }

        // Comparing with false means a null view model skips this check rather than hiding the
        // button.
        if (viewModel?.isPurchasable == false) {
            Log.d(TAG, "User already owns this collection")
            purchaseButton.visibility = View.INVISIBLE
            return
        }

        val product = ProductStore.getProduct(sku)

        // If the store has not loaded the product, no price can be shown, so the button stays
        // hidden.
        if (product == null) {
            Log.e(TAG, "In-app product for ${collection.name} is not loaded. Check if it exists in the Play Store")
            return
        }

        purchaseButton.visibility = View.VISIBLE
        purchaseButton.text = product.price
        purchaseButton.setOnClickListener(viewModel?.clickListener)

        purchaseButton.setBackgroundColor(collection.tintColor)
    }


    private fun setUpMap() {
        val collection = collection ?: return

        // Padding around the markers is a tenth of the map height
        val padding = (view.resources.getDimension(R.dimen.collection_detail_map_height) / 10).toInt()
        // The same padding value is also given to the marker icon generator.
        val markerIcon = MapMarkerGenerator.getMarkerIcon(view.context, collection.tintColor, padding)

        view.findViewById<MapView>(R.id.collection_map_view).getMapAsync { googleMap ->
            googleMap.clear()
            val revisions = collection.publishedTourRevisions

            val boundsBuilder = LatLngBounds.Builder()

            // Revisions whose start location, latitude or longitude is null are dropped.
            val boundsCoordinates = revisions.map {
                val latitude = it.startLocation?.latitude
                val longitude = it.startLocation?.longitude

                if (latitude == null || longitude == null) {
                    null
                } else {
                    LatLng(latitude, longitude)
                }
            }.filterNotNull()

            for (t in boundsCoordinates) {
                boundsBuilder.include(t)

                val markerOptions = MarkerOptions()
                        .position(t)
                        .anchor(0.5f, 0.5f)
                        .draggable(false)
                        .icon(BitmapDescriptorFactory.fromBitmap(markerIcon))

                googleMap.addMarker(markerOptions)
            }
            // LatLngBounds.Builder.build throws when no point was included, so the camera only
            // moves when at least one marker exists.
            if (boundsCoordinates.isNotEmpty()) {
                googleMap.moveCamera(CameraUpdateFactory.newLatLngBounds(boundsBuilder.build(), padding))
            }

            googleMap.uiSettings.isMyLocationButtonEnabled = false
            googleMap.uiSettings.isAllGesturesEnabled = false
            googleMap.uiSettings.isZoomControlsEnabled = false

            // Returning true consumes marker taps, so the map does not run its default info window
            // or camera move.
            googleMap.setOnMarkerClickListener { true }
        }
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        val mapView = view.findViewById<MapView>(R.id.collection_map_view)
        super.onCreate(savedInstanceState)
        var mapViewBundle: Bundle? = null
        if (savedInstanceState != null) {
            // Only the map's nested bundle is restored, matching what onSaveInstanceState writes.
            mapViewBundle = savedInstanceState.getBundle(MAP_VIEW_BUNDLE_KEY)
        }
        // If the layout has no map view, the error is logged and nothing else happens.
        mapView?.onCreate(mapViewBundle) ?: Log.e(TAG, "MapView is null")
    }

    override fun onResume() {
        super.onResume()
        view.findViewById<MapView>(R.id.collection_map_view).onResume()
        setUpMap()
    }

    override fun onPause() {
        super.onPause()
        view.findViewById<MapView>(R.id.collection_map_view).onPause()
    }

    override fun onDestroy() {
        super.onDestroy()
        view.findViewById<MapView>(R.id.collection_map_view).onDestroy()
    }

    override fun onLowMemory() {
        super.onLowMemory()
        view.findViewById<MapView>(R.id.collection_map_view).onLowMemory()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // An existing bundle under the key is reused, so the state is written into the same bundle
        // that outState holds.
        var mapViewBundle: Bundle? = outState.getBundle(MAP_VIEW_BUNDLE_KEY)
        if (mapViewBundle == null) {
            mapViewBundle = Bundle()
            outState.putBundle(MAP_VIEW_BUNDLE_KEY, mapViewBundle)
        }

        view.findViewById<MapView>(R.id.collection_map_view).onSaveInstanceState(mapViewBundle)
    }


    companion object {
        private const val TAG = "TourCollectionHeaderViewHolder"
        private const val MAP_VIEW_BUNDLE_KEY = "MAP_VIEW_BUNDLE_KEY"
    }
}
