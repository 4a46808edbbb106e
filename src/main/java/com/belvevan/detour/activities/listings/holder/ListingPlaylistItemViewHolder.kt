/*
 * Binds one playlist listing to a row. It loads an image sized to the view's height through
 * Picasso, sets the name and location text, and forwards taps on the container to the model's
 * optional callback.
 */
package com.belvevan.detour.activities.listings.holder

import android.support.constraint.ConstraintLayout
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import com.belvevan.detour.R
import com.belvevan.detour.activities.listings.viewmodel.ListingPlaylistItemViewModel
import com.belvevan.detour.extensions.ImgixFormat
import com.belvevan.detour.extensions.imgixImage
import com.belvevan.detour.ui.holder.BetterViewHolder
import com.squareup.picasso.Picasso

class ListingPlaylistItemViewHolder(view: View): BetterViewHolder<ListingPlaylistItemViewModel>(view) {

    /**
     * Each view is looked up once, on first access, and reused on every later bind.
     */
    private val container: ConstraintLayout by lazy { view.findViewById<ConstraintLayout>(R.id.container) }
    private val imageView: ImageView by lazy { view.findViewById<ImageView>(R.id.listing_image) }
    private val nameLabel: TextView by lazy { view.findViewById<TextView>(R.id.listing_name) }
    private val locationLabel: TextView by lazy { view.findViewById<TextView>(R.id.listing_location) }

    override fun bind(viewModel: ListingPlaylistItemViewModel) {
        // Posting delays the load until the view has been laid out, so imageView.height is its
        // real size rather than 0.
        imageView.post {
            Picasso.with(view.context)
                    .load(imgixImage(viewModel.imageUri, height = imageView.height, format = ImgixFormat.ANY))
                    .into(imageView)
        }
        nameLabel.text = viewModel.name
        locationLabel.text = viewModel.location

        // The listener is replaced on each bind, so a recycled row calls the current model; a null
        // onClick makes taps do nothing.
        container.setOnClickListener{
            viewModel.onClick?.invoke()
        }
    }

}
