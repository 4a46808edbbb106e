/*
 * Shows one tour collection, looked up by the ID that getIntent puts in the intent, as a
 * collapsing-toolbar screen with a list of a purchase header, a tour-count header and one row per
 * tour. updateCollectionDetails rebuilds that whole list and hands it to the adapter; it runs in
 * onCreate, after a purchase result reaches onActivityResult, and from purchaseCompleted. The
 * purchase header's click listener starts IabManager.purchaseItem with PURCHASE_REQUEST_CODE, so
 * the billing result comes back through onActivityResult before the list is refreshed. Lifecycle
 * callbacks are relayed to the adapter, IabManager stays active between onResume and onPause, and
 * each onResume logs a view event.
 */
package com.belvevan.detour.activities.store

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.support.design.widget.CollapsingToolbarLayout
import android.support.design.widget.CoordinatorLayout
import android.support.design.widget.Snackbar
import android.support.graphics.drawable.VectorDrawableCompat
import android.support.v4.content.res.ResourcesCompat
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.Toolbar
import android.view.View
import android.widget.ImageView
import com.belvevan.detour.R
import com.belvevan.detour.activities.store.viewmodel.MarketHeaderViewModel
import com.belvevan.detour.activities.store.viewmodel.MarketTourViewModel
import com.belvevan.detour.activities.store.viewmodel.TourCollectionHeaderViewModel
import com.belvevan.detour.apiclient.models.Ownership
import com.belvevan.detour.apiclient.models.TourCollection
import com.belvevan.detour.extensions.ImgixFormat
import com.belvevan.detour.extensions.darken
import com.belvevan.detour.extensions.imgixImage
import com.belvevan.detour.iab.IabManager
import com.belvevan.detour.iab.ProductStore
import com.belvevan.detour.model.DetailSelectionSource
import com.belvevan.detour.service.EventService
import com.belvevan.detour.store.OwnershipStore
import com.belvevan.detour.store.TourCollectionStore
import com.squareup.picasso.Picasso
import org.json.JSONObject

class TourCollectionDetailActivity : AppCompatActivity() {
    private val collectionToursAdapter = CollectionToursAdapter(MarketDetailTypesFactory())
    /**
     * Stays null if the store returns nothing for the ID, in which case updateCollectionDetails
     * returns early and the list stays empty.
     */
    private var collection : TourCollection? = null
    /**
     * Defaults to None; its rawValue is logged as the "source" field in onResume.
     */
    var selectionSource = DetailSelectionSource.None

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_tour_collection_detail)
        // Reads the ID that getIntent stored under TOUR_COLLECTION_ID_EXTRA.
        val id = intent.getStringExtra(TOUR_COLLECTION_ID_EXTRA)
        collection = TourCollectionStore.collectionForIdentifier(id)

        findViewById<RecyclerView>(R.id.tour_list).apply {
            adapter = collectionToursAdapter
            layoutManager = LinearLayoutManager(this@TourCollectionDetailActivity)
        }

        val toolbarInstance = findViewById<Toolbar>(R.id.toolbar)
        setSupportActionBar(toolbarInstance)
        // VectorDrawableCompat.create can return null, so the white tint and the up indicator are
        // applied null-safely.
        val backButton = VectorDrawableCompat.create(resources, R.drawable.ic_back_arrow, theme)
        backButton?.setTint(ResourcesCompat.getColor(resources, R.color.White, theme))
        var supportActionBar = supportActionBar
        supportActionBar?.setHomeAsUpIndicator(backButton)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        updateCollectionDetails(collection)
    }

    override fun onResume() {
        super.onResume()
        collectionToursAdapter.onResume()
        IabManager.activate(this)

        // With a null collection the event still fires, with empty strings for ID and name.
        val data = JSONObject()
        data.put("collection_id", collection?.id ?: "")
        data.put("collection_name", collection?.name ?: "")
        data.put("source", selectionSource.rawValue)
        EventService.logEvent("collection_detail_viewed", data)
    }

    override fun onPause() {
        super.onPause()
        collectionToursAdapter.onPause()
        IabManager.deactivate(this)
    }

    override fun onDestroy() {
        // The adapter is torn down before the activity's own onDestroy runs.
        collectionToursAdapter.onDestroy()
        super.onDestroy()
    }

    override fun onLowMemory() {
        super.onLowMemory()
        collectionToursAdapter.onLowMemory()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        collectionToursAdapter.onSaveInstanceState(outState)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Only this request code is routed to IabManager; the list is then rebuilt so the header
        // reflects any new ownership, while other codes go to the default handling.
        if (requestCode == PURCHASE_REQUEST_CODE) {
            IabManager.handleActivityResult(requestCode, resultCode, data)
            updateCollectionDetails(collection)
        } else {
            super.onActivityResult(requestCode, resultCode, data)
        }
    }

    private fun updateCollectionDetails(updatedCollection: TourCollection?) {
        if (updatedCollection == null) { return }

        var toolbarLayout = findViewById<CollapsingToolbarLayout>(R.id.collapsing_toolbar)
        var headerImage = findViewById<ImageView>(R.id.collection_hero_image)

        val newToursList = arrayListOf<BetterViewModel>()

        toolbarLayout.title = updatedCollection.name
        // The toolbar scrim uses the collection's tint, and the status bar scrim uses the same
        // colour passed through darken with 0.8.
        toolbarLayout.setContentScrimColor(updatedCollection.tintColor)
        toolbarLayout.setStatusBarScrimColor(updatedCollection.tintColor.darken(0.8f))

        // getDimension returns pixels, so the imgix image is requested at the header's pixel
        // height as JPEG, then fit and centre-cropped into the hero view.
        val imageHeight = resources.getDimension(R.dimen.tour_collection_detail_header_image_height)
        Picasso.with(this).load(imgixImage(updatedCollection.browseImage, imageHeight, format = ImgixFormat.JPEG)).fit().centerCrop().into(headerImage)

        // The flag is true while OwnershipStore holds no permanent ownership for this collection's
        // ID; the click builds a collection product and starts the purchase, whose completion
        // calls purchaseCompleted.
        val headerViewModel = TourCollectionHeaderViewModel(updatedCollection, !OwnershipStore.hasOwnershipForSKUOfType(updatedCollection.id, Ownership.OwnershipType.PERMANENT), View.OnClickListener {
            val completion: (Exception?) -> Unit = { exception ->
                purchaseCompleted(updatedCollection, exception)
            }
            val product = IabManager.APIProduct.CollectionProduct(updatedCollection.id, updatedCollection.mobileProductId, updatedCollection.name)
            IabManager.purchaseItem(this@TourCollectionDetailActivity, product, Ownership.OwnershipType.PERMANENT, PURCHASE_REQUEST_CODE, "collection_detail", completion)
        })
        newToursList.add(headerViewModel)

        val productIdentifier = updatedCollection.mobileProductId
        var collectionPriceString : String? = null
        // A price is looked up only for collections that require purchase and have a non-blank
        // product ID; if ProductStore has no product, the price stays null.
        if (updatedCollection.isPurchaseRequired() && productIdentifier != null && !productIdentifier.isNullOrBlank()) {
            val product = ProductStore.getProduct(productIdentifier)
            collectionPriceString = product?.price
        }

        // Example: 5 tours with price "$4.99" use the with-price string; without a price string,
        // the count-only string gets just the 5.
        var countHeaderText = if (collectionPriceString != null) {
            this@TourCollectionDetailActivity.getString(R.string.collection_detail_tour_count_with_price, updatedCollection.tours.size, collectionPriceString)
        } else {
            this@TourCollectionDetailActivity.getString(R.string.collection_detail_free_tour_count, updatedCollection.tours.size)
        }
        newToursList.add(MarketHeaderViewModel(countHeaderText))

        // Each tour row opens TourDetailActivity for that tour, tagged with the COLLECTION source.
        updatedCollection.tours.forEach { tour ->
            newToursList.add(MarketTourViewModel(tour, openTourBlock = {
                val detailIntent = TourDetailActivity.getIntent(this, tour.id, TourDetailActivity.SelectionSource.COLLECTION)
                startActivity(detailIntent)
            }))
        }

        // Replaces the adapter's whole list in the order: purchase header, count header, tours.
        collectionToursAdapter.setViewModels(newToursList)
    }

    /**
     * Maps each known IabManager error to its own message and shows it in a long Snackbar; any
     * other exception gets the generic purchase error.
     */
    internal fun purchaseCompleted(updatedCollection: TourCollection, error: Exception?) {
        if (error != null) {
            var errorMessage = ""
            if (error is IabManager.IabManagerError.NoUser) {
                errorMessage = this@TourCollectionDetailActivity.getString(R.string.purchase_failed_no_user)
            } else if (error is IabManager.IabManagerError.UserOwnsSKU) {
                errorMessage = this@TourCollectionDetailActivity.getString(R.string.already_own_item, updatedCollection.name)
                // When the store says the user already owns the item, ownerships are reloaded as
                // well as reported.
                OwnershipStore.loadOwnerships()
            } else if (error is IabManager.IabManagerError.PaymentCancelled) {
                errorMessage = this@TourCollectionDetailActivity.getString(R.string.purchase_canceled)
            } else {
                errorMessage = this@TourCollectionDetailActivity.getString(R.string.error_purchasing_item)
            }

            val snackbar = Snackbar.make(findViewById<CoordinatorLayout>(R.id.main_content), errorMessage, Snackbar.LENGTH_LONG)
            snackbar.show()
        }
        // Runs on success and failure alike, so the header and price are rebuilt from current
        // ownership either way.
        updateCollectionDetails(updatedCollection)
    }


    companion object {
        private const val TAG = "TourCollectionDetailActivity"
        private const val TOUR_COLLECTION_ID_EXTRA = "TOUR_COLLECTION_ID_EXTRA"
        /**
         * Must match the check in onActivityResult, or purchase results would bypass IabManager.
         */
        private const val PURCHASE_REQUEST_CODE = 10001

        /**
         * Builds the intent carrying the collection ID that onCreate reads back.
         */
        fun getIntent(context: Context, tourCollectionId: String) : Intent {
            val intent = Intent(context, TourCollectionDetailActivity::class.java)
            intent.putExtra(TOUR_COLLECTION_ID_EXTRA, tourCollectionId)
            return intent
        }
    }
}
