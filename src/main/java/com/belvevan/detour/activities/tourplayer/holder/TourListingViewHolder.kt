/*
 * Binds a tour listing row: a JPEG requested from imgix at the row's image height and loaded with
 * Picasso, text fields taken from the view model, and a distance label computed from
 * SensorManager's current location. Child views are looked up lazily and reused across binds.
 * Picasso requests are cancelled when the row is detached or recycled, so a stale image does not
 * land in a reused view.
 */
package com.belvevan.detour.activities.tourplayer.holder

import android.location.Location
import android.support.constraint.ConstraintLayout
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.belvevan.detour.R
import com.belvevan.detour.activities.tourplayer.viewmodel.TourListingViewModel
import com.belvevan.detour.core.DistanceFormatter
import com.belvevan.detour.core.SensorManager
import com.belvevan.detour.extensions.ImgixFormat
import com.belvevan.detour.extensions.imgixImage
import com.belvevan.detour.ui.holder.BetterViewHolder
import com.squareup.picasso.Picasso

class TourListingViewHolder(view: View) : BetterViewHolder<TourListingViewModel>(view) {

    /**
     * Each lazy lookup calls findViewById once per holder, on first access, instead of on every
     * bind.
     */
    private val container by lazy { view.findViewById<ConstraintLayout>(R.id.container) }
    private val listingImage by lazy { view.findViewById<ImageView>(R.id.listing_image) }
    private val listingName by lazy { view.findViewById<TextView>(R.id.listing_name) }
    private val distanceAwayLabel by lazy { view.findViewById<TextView>(R.id.distance_away_label) }
    private val listingDescription by lazy { view.findViewById<TextView>(R.id.listing_description) }
    private val locationContent by lazy { view.findViewById<TextView>(R.id.location_content) }

    override fun bind(viewModel: TourListingViewModel) {
        // The image height in whole pixels is the size sent to imgix for the listing image.
        val size = view.resources.getDimensionPixelSize(R.dimen.cell_tour_listing_image_height)
        val image = imgixImage(viewModel.listingImage, size, format = ImgixFormat.JPEG)

        Picasso.with(view.context)
                .load(image)
                .fit()
                .centerInside()
                .into(listingImage)

        listingName.text = viewModel.name
        // When no current location is known, this leaves the label's previous text in place.
        updateDistanceAway(viewModel.location)
        listingDescription.text = viewModel.description
        locationContent.text = viewModel.locationDescription

        container.setOnClickListener(viewModel.onClickListener)
    }

    override fun onViewDetachedFromWindow() {
        super.onViewDetachedFromWindow()
        cancelAllPicassoRequests()
    }

    override fun onViewRecycled() {
        super.onViewRecycled()
        cancelAllPicassoRequests()
    }

    private fun cancelAllPicassoRequests() {
        Picasso.with(view.context).cancelRequest(listingImage)
    }

    /**
     * Does nothing when SensorManager has no current location. distanceTo gives meters as a float,
     * and toInt truncates it toward zero, so 1234.9 becomes 1234 before DistanceFormatter formats
     * it.
     */
    private fun updateDistanceAway(location: Location) = SensorManager.currentLocation?.let { currentLocation ->
        val distanceInMeters = currentLocation.distanceTo(location).toInt()
        distanceAwayLabel.text = DistanceFormatter.format(distanceInMeters)
    }
}
