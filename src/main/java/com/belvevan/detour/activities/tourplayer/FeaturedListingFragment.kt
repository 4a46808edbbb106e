/*
 * Shows one listing as a page of a pager and reports taps as Event objects posted on AppBus. The
 * listing id comes from the arguments that newInstance sets, and onViewCreated fills the views
 * from ListingStore and loads the hero image with Picasso; onDestroyView cancels that load.
 * Between onResume and onPause the page is registered on the bus, so AudioPreviewPlayer's Started
 * and Stopped events keep the preview button's label current. The label offers stop while this
 * page's preview plays and play otherwise.
 */
package com.belvevan.detour.activities.tourplayer

import android.net.Uri
import android.os.Bundle
import android.support.v4.app.Fragment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import com.belvevan.detour.R
import com.belvevan.detour.core.AppBus
import com.belvevan.detour.extensions.ImgixFormat
import com.belvevan.detour.extensions.imgixImage
import com.belvevan.detour.store.ListingStore
import com.squareup.otto.Subscribe
import com.squareup.picasso.Picasso

/**
 * One page of the featured listings pager: the listing's image, name and short description, and
 * its audio preview button when it has one. Taps are posted on AppBus for the tour player.
 */
class FeaturedListingFragment : Fragment() {

    /**
     * AudioPreviewButtonClicked carries the uri read in onViewCreated for this page's listing.
     */
    sealed class Event {
        data class AudioPreviewButtonClicked(val uri: Uri?) : Event()
        data class ListingSelected(val listingId: String) : Event()
    }

    /**
     * These views must be read only after onCreateView has returned a view.
     */
    private val listingImage get() = view!!.findViewById<ImageView>(R.id.listing_image)
    private val listingName get() = view!!.findViewById<TextView>(R.id.listing_name)
    private val listingDescription get() = view!!.findViewById<TextView>(R.id.listing_description)
    private val playPreviewButton get() = view!!.findViewById<Button>(R.id.play_preview_button)

    /**
     * Falls back to an empty id when no arguments were set.
     */
    private val listingId: String
        get() = arguments?.getString(LISTING_ID_KEY) ?: ""

    /**
     * Null when the listing is not (or no longer) stored; the page then stays empty.
     */
    private var audioPreview: Uri? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_featured_listing, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // A tap anywhere on the page selects the listing; the preview button has its own listener,
        // so taps on it post the preview event instead.
        view.setOnClickListener { postNotification(Event.ListingSelected(listingId)) }

        val listing = ListingStore.listingForIdentifier(listingId)
        audioPreview = listing?.audioPreview

        listingName.text = listing?.name
        listingDescription.text = listing?.descriptionShort

        // The image is asked for at the height of the pager's header pages.
        val height = resources.getDimensionPixelSize(R.dimen.explore_scene_header_height)
        // fit waits until the image view is measured, and centerCrop fills it, cutting off the
        // overflow.
        Picasso.with(view.context)
                .load(imgixImage(listing?.heroImageUri, height, format = ImgixFormat.JPEG))
                .placeholder(R.drawable.placeholder_image)
                .fit()
                .centerCrop()
                .into(listingImage)

        // Hidden when the listing has no preview; updatePreviewButton then returns at once and
        // leaves the label as laid out.
        playPreviewButton.visibility = if (audioPreview != null) View.VISIBLE else View.GONE
        playPreviewButton.setOnClickListener { postNotification(Event.AudioPreviewButtonClicked(audioPreview)) }
        updatePreviewButton()
    }

    override fun onResume() {
        super.onResume()
        AppBus.get().register(this)
        // Previews started or stopped while paused were missed.
        updatePreviewButton()
    }

    override fun onPause() {
        super.onPause()
        // No bus events reach the page while it is paused; onResume makes up for them.
        AppBus.get().unregister(this)
    }

    override fun onDestroyView() {
        // Drops a load still pending for this image view, so Picasso does not deliver into a view
        // being torn down.
        Picasso.with(context).cancelRequest(listingImage)
        super.onDestroyView()
    }

    private fun updatePreviewButton() {
        val audioPreview = audioPreview ?: return
        // If another page's preview is playing, this is false and this page offers play.
        if (AudioPreviewPlayer.isPlaying(audioPreview)) {
            playPreviewButton.setText(R.string.action_stop_preview)
        } else {
            playPreviewButton.setText(R.string.action_play_preview)
        }
    }

    /**
     * Both events refresh the label whichever preview they concern, since the check is made
     * against this page's own uri.
     */
    @Subscribe
    fun onAudioPreviewStarted(event: AudioPreviewPlayer.PlayerEvent.Started) {
        updatePreviewButton()
    }

    @Subscribe
    fun onAudioPreviewStopped(event: AudioPreviewPlayer.PlayerEvent.Stopped) {
        updatePreviewButton()
    }

    private fun postNotification(event: Event) = AppBus.get().post(event)

    companion object {
        private const val LISTING_ID_KEY = "LISTING_ID_KEY"

        fun newInstance(listingId: String): FeaturedListingFragment {
            return FeaturedListingFragment().apply {
                arguments = Bundle().apply {
                    putString(LISTING_ID_KEY, listingId)
                }
            }
        }
    }
}
