/*
 * Binds one market tour row: it fills in the name, the nutshell text, the distance, the tour and
 * publisher images and a video preview button from a MarketTourViewModel, and keeps the distance
 * current by listening for location events on AppBus. bind stores the view model, which
 * updateDistanceLabel and setupPreviewButton read later, so bind must run before they do. Bus
 * registration follows window attach and detach, and a flag keeps it from being doubled. Recycling
 * and onDestroy cancel pending Picasso loads for both image views.
 */
package com.belvevan.detour.activities.store.holder

import android.location.Location
import android.support.graphics.drawable.VectorDrawableCompat
import android.support.v4.content.res.ResourcesCompat
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.belvevan.detour.R
import com.belvevan.detour.activities.store.viewmodel.MarketTourViewModel
import com.belvevan.detour.apiclient.models.TourMetadata
import com.belvevan.detour.core.AppBus
import com.belvevan.detour.core.DistanceFormatter
import com.belvevan.detour.core.SensorManager
import com.belvevan.detour.extensions.ImgixFormat
import com.belvevan.detour.extensions.imgixImage
import com.belvevan.detour.extensions.imgixLogo
import com.belvevan.detour.ui.holder.BetterViewHolder
import com.squareup.otto.Subscribe
import com.squareup.picasso.Picasso

class MarketTourViewHolder(view: View) : BetterViewHolder<MarketTourViewModel>(view) {
    private val tourImage: ImageView by lazy { view.findViewById<ImageView>(R.id.tour_image) }
    private val publisherImageView: ImageView by lazy { view.findViewById<ImageView>(R.id.publisher_image_view) }
    private val previewButton: LinearLayout by lazy { view.findViewById<LinearLayout>(R.id.preview_button) }
    private val previewButtonIcon: ImageView by lazy { view.findViewById<ImageView>(R.id.preview_button_icon) }
    /**
     * Makes registerOnBuses and unregisterFromBuses idempotent, so attach, detach and onDestroy
     * can call them in any order without registering twice or unregistering an object that is not
     * registered.
     */
    private var isRegisteredOnBuses = false
    /**
     * Kept from bind so that later location events and setupPreviewButton use the current tour;
     * while it is still null, updateDistanceLabel clears the label.
     */
    private var viewModel: MarketTourViewModel? = null

    override fun bind(viewModel: MarketTourViewModel) {
        this.viewModel = viewModel

        val tour = viewModel.tour

        val tourNameLabel = view.findViewById<TextView>(R.id.tour_name)
        tourNameLabel.text = tour.name
        // Seeds the label from the last known location so a distance shows at once, before the
        // next location event; this relies on viewModel having been assigned above.
        updateDistanceLabel(SensorManager.currentLocation)

        val tourDescriptionLabel = view.findViewById<TextView>(R.id.tour_description);
        tourDescriptionLabel.text = tour.nutshell

        // When openTourBlock is absent, null is passed, which removes any click listener left over
        // from an earlier binding of this reused view.
        view.setOnClickListener(viewModel.openTourBlock?.let { openTourBlock ->
            View.OnClickListener { view ->
                openTourBlock(view)
            }
        })

        setupTourImage(tour)
        setupPublisherImage(tour)
        setupPreviewButton(tour)
    }

    override fun onDestroy() {
        super.onDestroy()
        unregisterFromBuses()
        cancelAllImageRequests()
    }

    override fun onViewAttachedToWindow() {
        super.onViewAttachedToWindow()
        registerOnBuses()
    }

    override fun onViewDetachedFromWindow() {
        super.onViewDetachedFromWindow()
        unregisterFromBuses()
    }

    override fun onViewRecycled() {
        super.onViewRecycled()
        // Resetting to transparent stops a recycled row from briefly showing the previous tour's
        // artwork.
        tourImage.setImageResource(android.R.color.transparent)
        publisherImageView.setImageResource(android.R.color.transparent)
        cancelAllImageRequests()
    }

    private fun registerOnBuses() {
        if (isRegisteredOnBuses) return
        AppBus.get().register(this)
        isRegisteredOnBuses = true
    }

    private fun unregisterFromBuses() {
        if (!isRegisteredOnBuses) return
        AppBus.get().unregister(this)
        isRegisteredOnBuses = false
    }

    private fun setupPreviewButton(tour: TourMetadata) {
        if (tour.videoPreview == null) {
            // INVISIBLE rather than GONE keeps the button's space in the layout, so rows with and
            // without a preview line up the same.
            previewButton.visibility = View.INVISIBLE
            return
        } else {
            previewButton.visibility = View.VISIBLE
        }

        val previewButtonIconDrawable = VectorDrawableCompat.create(view.resources, R.drawable.ic_video_camera_black, null)
        // The icon is tinted white at runtime; if create returns null, the safe call skips the
        // tint and a null drawable is set.
        previewButtonIconDrawable?.setTint(ResourcesCompat.getColor(view.resources, android.R.color.white, null))
        previewButtonIcon.setImageDrawable(previewButtonIconDrawable)

        // Reads openTourBlock through the stored viewModel, so it opens the same tour as a row
        // click; null removes the listener.
        previewButton.setOnClickListener(viewModel?.openTourBlock?.let { openTourBlock ->
            View.OnClickListener { view ->
                openTourBlock(view)
            }
        })
    }

    private fun setupTourImage(tour: TourMetadata) {
        // getDimension gives the cell image height in pixels as a float, which imgixImage uses to
        // size the requested JPEG; fit and centerCrop then fill the view.
        val tourImageHeight = view.resources.getDimension(R.dimen.cell_market_tour_image_height)
        Picasso.with(tourImage.getContext())
                .load(imgixImage(tour.browseImage, tourImageHeight, format = ImgixFormat.JPEG))
                .placeholder(R.drawable.placeholder_image)
                .fit()
                .centerCrop()
                .into(tourImage)
    }

    private fun setupPublisherImage(tour: TourMetadata) {
        // An empty name is used only inside the content description.
        val publisherName = tour.publisher?.name ?: ""
        val publisherImageUri = tour.publisher?.logoUri

        if (publisherImageUri == null) {
            publisherImageView.visibility = View.GONE
            return
        } else {
            publisherImageView.visibility = View.VISIBLE
            publisherImageView.contentDescription = view.resources.getString(R.string.publisher_image_content_description, publisherName)
        }

        val publisherWidth = view.resources.getDimensionPixelSize(R.dimen.cell_market_tour_publisher_image_width)
        Picasso.with(publisherImageView.context)
                .load(imgixLogo(publisherImageUri, publisherWidth))
                .noPlaceholder()
                .noFade()
                .fit()
                .centerInside()
                .into(publisherImageView)
    }

    private fun cancelAllImageRequests() {
        Picasso.with(tourImage.getContext()).cancelRequest(tourImage)
        Picasso.with(publisherImageView.context).cancelRequest(publisherImageView)
    }

    private fun updateDistanceLabel(currentLocation: Location?) {
        // If the tour has no start location or no current location is known, the label is
        // cleared.
        val distanceAwayLabel = view.findViewById<TextView>(R.id.distance_away_label)
        // Example: if distanceTo returns 1234.7 meters, toInt truncates it to 1234 before
        // DistanceFormatter formats it.
        val firstLocation = viewModel?.tour?.publishedRevision()?.startLocation
        val secondLocation = currentLocation
        if (firstLocation == null || secondLocation == null) {
            distanceAwayLabel.text = ""
            return
        }
        val distanceInMeters = secondLocation.distanceTo(firstLocation).toInt()
        val distanceText = DistanceFormatter.format(distanceInMeters)
        distanceAwayLabel.text = distanceText
    }

    /**
     * Otto delivers DidUpdateLocationEvent here only while the holder is registered, which is
     * between attach and detach, so detached rows are not updated.
     */
    @Subscribe
    fun onLocationChanged(event: SensorManager.DidUpdateLocationEvent) {
        updateDistanceLabel(event.location)
    }
}
