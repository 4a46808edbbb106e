/*
 * Fills an action row from its view model. The icon comes from a local drawable resource when one
 * is set, and otherwise from an imgix JPEG URL loaded through Picasso. Then the title is set, and
 * taps on the container call the view model's onClick.
 */
package com.belvevan.detour.activities.tourplayer.holder

import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import com.belvevan.detour.R
import com.belvevan.detour.activities.tourplayer.viewmodel.TourActionItemViewModel
import com.belvevan.detour.extensions.ImgixFormat
import com.belvevan.detour.extensions.imgixImage
import com.belvevan.detour.ui.holder.BetterViewHolder
import com.squareup.picasso.Picasso

class TourActionItemViewHolder(view: View) : BetterViewHolder<TourActionItemViewModel>(view) {

    override fun bind(viewModel: TourActionItemViewModel) {

        if (viewModel.drawable != null) {
            // Cancel any pending Picasso load into this icon first, because a request started by
            // an earlier bind of this recycled row could finish later and overwrite the local
            // drawable.
            Picasso.with(view.context).cancelRequest(view.findViewById<ImageView>(R.id.cell_explore_activity_icon))
            view.findViewById<ImageView>(R.id.cell_explore_activity_icon).setImageResource(viewModel.drawable!!)
        } else {
            // getDimension gives the icon size in pixels as a float, not rounded like the
            // getDimensionPixelSize used by the listing holder.
            val size = view.resources.getDimension(R.dimen.tour_explore_action_icon_size)
            val image = imgixImage(viewModel.iconUrl, size, format = ImgixFormat.JPEG)

            Picasso.with(view.context)
                    .load(image)
                    .fit()
                    .centerInside()
                    .into(view.findViewById<ImageView>(R.id.cell_explore_activity_icon))
        }

        view.findViewById<TextView>(R.id.cell_explore_activity_title).text = viewModel.title
        // The listener is replaced on each bind, so a recycled row calls only the current view
        // model.
        view.findViewById<RelativeLayout>(R.id.container).setOnClickListener {
            viewModel.onClick()
        }
    }
}
