package com.belvevan.detour.activities.tourplayer.holder

import android.view.View
import android.widget.ImageView

import com.belvevan.detour.R
import com.belvevan.detour.activities.tourplayer.viewmodel.VendorIconViewModel
import com.belvevan.detour.extensions.imgixLogo
import com.belvevan.detour.ui.holder.BetterViewHolder
import com.squareup.picasso.Picasso

/**
 * Loads the vendor logo at a size based on this view's own width.
 */
class VendorIconViewHolder(view: View) : BetterViewHolder<VendorIconViewModel>(view) {
    /**
     * Each bind starts a new Picasso load into the same ImageView.
     */
    override fun bind(viewModel: VendorIconViewModel) {
        // Posted so the view is laid out and its width is known for the imgix request
        view.post {
            Picasso.with(view.context)
                    .load(imgixLogo(viewModel.uri, view.width))
                    .into(view.findViewById<ImageView>(R.id.vendor_icon_view))
        }
    }
}
