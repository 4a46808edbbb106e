/*
 * Shows one nearby listing as an image tile with a type badge and turns taps into events on the
 * app bus. The tap handler picks the event by listing type: Video and Scene use the stored
 * listing's video URI or scene ID. Any Picasso load still pending for the tile is cancelled when
 * the tile is recycled, detached or destroyed.
 */
package com.belvevan.detour.activities.listings.holder

import android.graphics.Color
import android.support.graphics.drawable.VectorDrawableCompat
import android.view.View
import android.widget.ImageView

import com.belvevan.detour.R
import com.belvevan.detour.activities.listings.viewmodel.NearbyListingViewModel
import com.belvevan.detour.activities.tourplayer.SceneFragmentEvent
import com.belvevan.detour.apiclient.models.Listing
import com.belvevan.detour.core.AppBus
import com.belvevan.detour.store.ListingStore
import com.belvevan.detour.ui.holder.BetterViewHolder
import com.squareup.picasso.Picasso

class NearbyListingViewHolder(view: View) : BetterViewHolder<NearbyListingViewModel>(view) {

    private val imageView: ImageView by lazy { view.findViewById<ImageView>(R.id.nearby_art_image) }
    private val listingTypeImageView: ImageView by lazy { view.findViewById<ImageView>(R.id.listing_type) }

    override fun bind(viewModel: NearbyListingViewModel) {
        Picasso.with(view.context)
                .load(viewModel.imageUri)
                .into(imageView)

        // The listing is looked up once per bind and captured by the click lambda. If it is null,
        // Video and Scene taps post nothing.
        val listing = ListingStore.listingForIdentifier(viewModel.listingId)
        imageView.setOnClickListener {
            when (viewModel.type) {
                Listing.ListingType.Video -> {
                    listing?.let {
                        it.videoUri?.let {
                            postNotification(SceneFragmentEvent.PlayVideoButtonClicked(it))
                        }
                    }
                }

                Listing.ListingType.Scene -> {
                    listing?.let {
                        it.sceneId?.let {
                            postNotification(SceneFragmentEvent.PlaySceneButtonClicked(it))
                        }
                    }
                }

                else -> {
                    // Other types post only the listing ID and need no stored listing.
                    postNotification(SceneFragmentEvent.NearbyListingClicked(viewModel.listingId))
                }
            }
        }

        // Only Video tiles show a badge.
        when(viewModel.type) {
            Listing.ListingType.Video -> {
                val drawable = VectorDrawableCompat.create(view.resources, viewModel.type.drawableRef(), null)
                // The tint is black at alpha 0xCC, about 80% opaque.
                drawable?.setTint(Color.parseColor("#CC000000"))
                listingTypeImageView.setImageDrawable(drawable)
                listingTypeImageView.visibility = View.VISIBLE
            }

            else -> {
                // INVISIBLE, not GONE, keeps the badge's space in the layout.
                listingTypeImageView.visibility = View.INVISIBLE
            }
        }
    }

    /**
     * Cancelling stops a slow load for an earlier model from landing in this reused image view.
     */
    override fun onViewRecycled() {
        super.onViewRecycled()
        cancelAllPicassoRequests()
    }

    override fun onViewDetachedFromWindow() {
        super.onViewDetachedFromWindow()
        cancelAllPicassoRequests()
    }

    override fun onDestroy() {
        super.onDestroy()
        cancelAllPicassoRequests()
    }

    private fun cancelAllPicassoRequests() {
        Picasso.with(view.context).cancelRequest(imageView)
    }

    private fun postNotification(event: SceneFragmentEvent) {
        AppBus.get().post(event)
    }

}
