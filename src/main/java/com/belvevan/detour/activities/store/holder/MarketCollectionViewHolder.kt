/*
 * Fills a tour collection cell with the collection's name and its browse image, loaded as a JPEG
 * sized to the cell's image height. Taps go to the view model's callback. Recycling clears the
 * image so a reused cell never shows the previous collection's picture.
 */
package com.belvevan.detour.activities.store.holder

import android.view.View
import android.widget.ImageView
import android.widget.TextView

import com.belvevan.detour.R
import com.belvevan.detour.activities.store.viewmodel.MarketCollectionViewModel
import com.belvevan.detour.extensions.ImgixFormat
import com.belvevan.detour.extensions.imgixImage
import com.belvevan.detour.ui.holder.BetterViewHolder
import com.squareup.picasso.Picasso

class MarketCollectionViewHolder(view: View) : BetterViewHolder<MarketCollectionViewModel>(view) {

	private lateinit var viewModel: MarketCollectionViewModel

	override fun bind(viewModel: MarketCollectionViewModel) {
		this.viewModel = viewModel

		view.findViewById<TextView>(R.id.collection_name).text = viewModel.tourCollection.name

		// getDimension converts the resource to pixels for this screen, and that pixel height is
		// passed to imgixImage.
		val height = view.resources.getDimension(R.dimen.cell_market_collection_image_height)
		// The placeholder shows until the load finishes. fit() waits until the image view is
		// measured, and centerCrop fills the view by trimming the overflow.
		Picasso.with(view.findViewById<ImageView>(R.id.collection_image).context)
				.load(imgixImage(viewModel.tourCollection.browseImage, height, format = ImgixFormat.JPEG))
				.placeholder(R.drawable.placeholder_image)
				.fit()
				.centerCrop()
				.into(view.findViewById<ImageView>(R.id.collection_image))

		// The listener is replaced on every bind, so a recycled cell always calls the current
		// model's callback.
		view.setOnClickListener {
			viewModel.onClickListener.invoke()
		}
	}

	override fun onViewRecycled() {
		super.onViewRecycled()
		view.findViewById<ImageView>(R.id.collection_image).setImageResource(android.R.color.transparent)
	}
}
