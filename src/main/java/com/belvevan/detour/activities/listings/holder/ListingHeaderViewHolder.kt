/*
 * Binds a listing's header cell: hero image, category, distance, name, markdown description,
 * duration and location rows, plus a call-to-action button. How the button looks and what it does
 * both depend on the listing type. A click hands off to the app bus, the map directions app, the
 * video player or a browser, then logs a "listing_selected" analytics event. The button's enabled
 * state and the distance label read shared state from TourController when the cell is bound.
 * Metadata rows are shown or hidden one by one, and the metadata header appears only if at least
 * one row is shown.
 */
package com.belvevan.detour.activities.listings.holder

import android.graphics.Color
import android.view.View
import android.webkit.WebView
import android.widget.ImageView
import android.widget.TextView
import com.belvevan.detour.R
import com.belvevan.detour.activities.listings.VideoPlayerActivity
import com.belvevan.detour.activities.listings.viewmodel.ListingHeaderViewModel
import com.belvevan.detour.activities.tourplayer.SceneFragmentEvent
import com.belvevan.detour.apiclient.models.Listing
import com.belvevan.detour.core.AppBus
import com.belvevan.detour.core.DistanceFormatter
import com.belvevan.detour.core.DurationFormatter
import com.belvevan.detour.core.SensorManager
import com.belvevan.detour.extensions.ImgixFormat
import com.belvevan.detour.extensions.htmlDocumentForMarkdown
import com.belvevan.detour.extensions.imgixImage
import com.belvevan.detour.extensions.toLocation
import com.belvevan.detour.service.EventService
import com.belvevan.detour.service.TourController
import com.belvevan.detour.ui.CallToActionButton
import com.belvevan.detour.ui.holder.BetterViewHolder
import com.belvevan.detour.utils.getBrowserIntent
import com.belvevan.detour.utils.getGoogleMapsDirectionsIntent
import com.squareup.picasso.Picasso
import org.json.JSONObject

class ListingHeaderViewHolder(view: View) : BetterViewHolder<ListingHeaderViewModel>(view) {

    /**
     * Each view is looked up on first access and then reused for this holder across every bind.
     */
    private val imageView by lazy { view.findViewById(R.id.listing_image) as ImageView }
    private val callToActionButton by lazy { view.findViewById(R.id.call_to_action_button) as CallToActionButton }
    private val categoryNameLabel by lazy { view.findViewById(R.id.category_name) as TextView }
    private val distanceAwayLabel by lazy { view.findViewById(R.id.distance_label) as TextView }
    private val listingNameLabel by lazy { view.findViewById(R.id.listing_name) as TextView }
    private val listingDescription by lazy { view.findViewById(R.id.description_view) as WebView }
    private val durationLabel by lazy { view.findViewById(R.id.duration) as TextView }
    private val separator by lazy { view.findViewById<View>(R.id.separator) }
    private val metadataTitleLabel by lazy { view.findViewById(R.id.metadata_label) as TextView }
    private val durationTitleLabel by lazy { view.findViewById(R.id.duration_label) as TextView }
    private val locationTitleLabel by lazy { view.findViewById(R.id.location_label) as TextView }
    private val locationLabel by lazy { view.findViewById(R.id.location) as TextView }

    override fun bind(viewModel: ListingHeaderViewModel) {
        // The hero image is requested from imgix at the cell's pixel height, then cropped to fill
        // the ImageView.
        val heroImageHeight = view.resources.getDimensionPixelSize(R.dimen.cell_listing_header_image_height)

        Picasso.with(view.context)
                .load(imgixImage(viewModel.heroImageUri, heroImageHeight, format = ImgixFormat.JPEG))
                .centerCrop()
                .fit()
                .into(imageView)

        // Web and Navigation get a white button with tour-colored text, while Video and Scene get
        // the reverse.
        when (viewModel.listingType) {
            Listing.ListingType.Web, Listing.ListingType.Navigation -> {
                callToActionButton.setBackgroundColor(Color.WHITE)
                callToActionButton.setTitleColor(viewModel.tourColor)
                callToActionButton.setVisibility(View.VISIBLE)
            }
            Listing.ListingType.Video, Listing.ListingType.Scene -> {
                callToActionButton.setBackgroundColor(viewModel.tourColor)
                callToActionButton.setTitleColor(Color.WHITE)
                callToActionButton.setVisibility(View.VISIBLE)
            }
            else -> {
                // INVISIBLE keeps the button's space in the layout, unlike the GONE used for the
                // rows below.
                callToActionButton.setVisibility(View.INVISIBLE)
            }
        }

        // Every bind replaces the listener, so a click always acts on the most recently bound view
        // model.
        callToActionButton.setOnClickListener {
            val values = JSONObject()

            when (viewModel.listingType) {
                Listing.ListingType.Scene -> {
                    val sceneId = viewModel.sceneId

                    if (sceneId != null) {
                        // Scene playback is not started here; it is requested by posting an event
                        // on the app bus.
                        AppBus.get().post(SceneFragmentEvent.PlaySceneButtonClicked(sceneId))
                        values.put("scene_id", sceneId)
                    }

                }
                Listing.ListingType.Navigation -> {
                    val position = viewModel.position

                    if (position != null) {
                        // A non-null floor sends an in-app guide request on the bus. Without a
                        // floor, the position is converted to a Location and the maps app opens
                        // with directions from the sensor's current location. Neither path adds a
                        // URL to the event values.
                        if (viewModel.floor != null) {
                            AppBus.get().post(SceneFragmentEvent.GuideMeButtonClicked(position))
                        } else {
                            val destinationLocation = position.toLocation()

                            val mapIntent = getGoogleMapsDirectionsIntent(SensorManager.currentLocation, destinationLocation)
                            view.context.startActivity(mapIntent)
                        }
                    }
                }
                Listing.ListingType.Video -> {
                    val url = viewModel.videoUri

                    if (url != null) {
                        val intent = VideoPlayerActivity.getIntent(view.context, url)
                        view.context.startActivity(intent)
                        values.put("video_url", url)
                    }
                }
                Listing.ListingType.Web -> {
                    val uri = viewModel.webUri

                    if (uri != null) {
                        val browserIntent = getBrowserIntent(uri)
                        view.context.startActivity(browserIntent)
                        values.put("external_url", uri)
                    }
                }
                else -> { }
            }

            // These three keys are added for every type, even when a null id or URL means nothing
            // was launched, so the event is logged on every click.
            values.put("listing_type", viewModel.listingType.rawValue)
            values.put("listing_id", viewModel.listingId)
            values.put("listing_title", viewModel.listingName)

            EventService.logEvent("listing_selected", values)
        }

        val tourProximity = TourController.proximity
        val proximityRestrictedListingTypes = listOf(Listing.ListingType.Navigation, Listing.ListingType.Scene)

        // The button is disabled only when the user is OFF_SITE and the type is Navigation or
        // Scene. For example, OFF_SITE with Scene gives false || false, so it is disabled;
        // OFF_SITE with Web gives false || true, so it is enabled; any other proximity makes the
        // first term true.
        callToActionButton.setEnabled(tourProximity != TourController.TourProximity.OFF_SITE || !proximityRestrictedListingTypes.contains(viewModel.listingType))
        callToActionButton.title = viewModel.listingType.title(view.resources)
        callToActionButton.drawableRef = viewModel.listingType.drawableRef()

        categoryNameLabel.setTextColor(viewModel.tourColor)
        categoryNameLabel.setText(viewModel.categoryName)

        val currentPosition = TourController.userPosition

        if (viewModel.position != null && currentPosition != null) {
            // The distance is truncated to an Int before formatting, so a value of 12.9 is
            // formatted as 12.
            val distance = currentPosition.distanceFromPosition(viewModel.position).toInt()

            val formattedDistance = DistanceFormatter.format(distance)
            distanceAwayLabel.setText(formattedDistance)
            distanceAwayLabel.setVisibility(View.VISIBLE)
        } else {
            // Without both positions the label collapses completely rather than showing empty
            // text.
            distanceAwayLabel.setVisibility(View.GONE)
        }

        listingNameLabel.setText(viewModel.listingName)

        // Only the duration branch can reset this flag to false, and the location branch can only
        // set it to true. So it ends true when either row is shown; for example, no duration but a
        // location gives false, then true.
        var hasMetaData: Boolean

        // The description markdown is converted to a full HTML document. A missing description
        // passes null as the data to the WebView.
        val descriptionHtml = if (viewModel.listingDescription != null)
            viewModel.listingDescription!!.htmlDocumentForMarkdown(view.context)
        else
            null

        listingDescription.loadDataWithBaseURL(null, descriptionHtml, "text/html", "UTF-8", null)

        if (viewModel.duration != null) {
            // The duration is passed as a Long with short unit labels.
            durationLabel.setText(DurationFormatter.formatDuration(view.resources, viewModel.duration!!.toLong(), shortUnits = true))
            durationLabel.setVisibility(View.VISIBLE)
            durationTitleLabel.setVisibility(View.VISIBLE)
            hasMetaData = true
        } else {
            durationLabel.setVisibility(View.GONE)
            durationTitleLabel.setVisibility(View.GONE)
            hasMetaData = false
        }

        if (viewModel.descriptionLocation != null) {
            locationLabel.setText(viewModel.descriptionLocation)
            locationLabel.setVisibility(View.VISIBLE)
            locationTitleLabel.setVisibility(View.VISIBLE)
            hasMetaData = true
        } else {
            locationLabel.setVisibility(View.GONE)
            locationTitleLabel.setVisibility(View.GONE)
        }

        // The separator and metadata heading follow the flag, so they never appear above an empty
        // metadata section.
        if (hasMetaData) {
            separator.setVisibility(View.VISIBLE)
            metadataTitleLabel.setVisibility(View.VISIBLE)
        } else {
            separator.setVisibility(View.GONE)
            metadataTitleLabel.setVisibility(View.GONE)
        }
    }

}
