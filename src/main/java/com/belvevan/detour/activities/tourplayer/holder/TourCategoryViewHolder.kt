/*
 * Fills a category row with its name and description, loads the icon URI through Picasso into the
 * icon view, and attaches the view model's click listener to the whole container.
 */
package com.belvevan.detour.activities.tourplayer.holder

import android.support.constraint.ConstraintLayout
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.belvevan.detour.R
import com.belvevan.detour.activities.tourplayer.viewmodel.TourCategoryViewModel
import com.belvevan.detour.ui.holder.BetterViewHolder
import com.squareup.picasso.Picasso

class TourCategoryViewHolder(view: View) : BetterViewHolder<TourCategoryViewModel>(view) {

    override fun bind(viewModel: TourCategoryViewModel) {
        view.findViewById<TextView>(R.id.category_name).text = viewModel.name
        view.findViewById<TextView>(R.id.category_description).text = viewModel.description

        // The icon is loaded without the fit and centerInside used by the other holders, so
        // Picasso keeps the image's own size.
        Picasso.with(view.context)
                .load(viewModel.iconUri)
                .into(view.findViewById<ImageView>(R.id.category_icon))

        view.findViewById<ConstraintLayout>(R.id.container).setOnClickListener(viewModel.onClickListener)
    }
}
