/*
 * Tour search result row that loads a square tour image through Picasso and shows the tour name
 * and location. Taps go to the view model's listener. Recycling blanks the image so a stale
 * picture does not linger.
 */
package com.belvevan.detour.activities.store.holder

import android.view.View
import android.widget.ImageView
import android.widget.TextView

import com.belvevan.detour.R
import com.belvevan.detour.activities.store.viewmodel.MarketSearchTourResultViewModel
import com.belvevan.detour.extensions.ImgixFormat
import com.belvevan.detour.extensions.imgixImage
import com.belvevan.detour.ui.RoundedRectTransform
import com.belvevan.detour.ui.holder.BetterViewHolder
import com.squareup.picasso.Picasso

class MarketSearchTourResultViewHolder(view: View) : BetterViewHolder<MarketSearchTourResultViewModel>(view) {

	override fun bind(viewModel: MarketSearchTourResultViewModel) {
		// Despite its name, this value is the image size in pixels for this screen. It is used for
		// both the width and height of the request and for RoundedRectTransform.
		val density = view.resources.getDimension(R.dimen.search_result_image_size)

		// resizeDimen scales the decoded bitmap to the same square dimension before centerCrop, so
		// the request, the transform and the view all share one size.
		Picasso.with(view.context)
				.load(imgixImage(viewModel.tourImageUri, density, density, format = ImgixFormat.JPEG))
				.transform(RoundedRectTransform(density))
				.resizeDimen(R.dimen.search_result_image_size, R.dimen.search_result_image_size)
				.centerCrop()
				.into(view.findViewById<ImageView>(R.id.search_result_image))

		view.findViewById<TextView>(R.id.search_result_title).text = viewModel.tourName
		view.findViewById<TextView>(R.id.search_result_subtitle).text = viewModel.location
		// The listener is replaced on each bind, so a recycled row forwards clicks to its current
		// model.
		view.setOnClickListener(viewModel.onClickListener)
	}

	override fun onViewRecycled() {
		super.onViewRecycled()
		view.findViewById<ImageView>(R.id.search_result_image).setImageResource(android.R.color.transparent)
	}
}
