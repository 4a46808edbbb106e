/*
 * Binds a downloaded-tour row: Picasso loads the tour image from an imgix URI sized for the cell,
 * passes it through RoundedRectTransform, and the title and size labels are filled in. Each bind
 * reads everything fresh from the view model, and the holder caches nothing.
 */
package com.belvevan.detour.activities.profile.holder

import android.view.View
import android.widget.ImageView
import android.widget.TextView

import com.belvevan.detour.R
import com.belvevan.detour.activities.profile.viewmodel.DownloadedTourViewModel
import com.belvevan.detour.extensions.ImgixFormat
import com.belvevan.detour.extensions.imgixImage
import com.belvevan.detour.ui.RoundedRectTransform
import com.belvevan.detour.ui.holder.BetterViewHolder
import com.belvevan.detour.utils.DataFormatter
import com.squareup.picasso.Picasso

class DownloadedTourViewViewHolder(view: View): BetterViewHolder<DownloadedTourViewModel>(view) {


    private fun getTourImage(): ImageView {
        return view.findViewById(R.id.tour_image)
    }

    private fun getTourNameLabel(): TextView {
        return view.findViewById(R.id.tour_name)
    }

    private fun getTourSizeLabel(): TextView {
        return view.findViewById(R.id.tour_size)
    }

    override fun bind(viewModel: DownloadedTourViewModel) {
        // One dimension serves as both width and height, so the requested image is square; the
        // same pixel value, as a float, is also passed to RoundedRectTransform.
        val tourImageSize = view.resources.getDimensionPixelSize(R.dimen.cell_downloaded_tour_image_size)
        Picasso.with(view.context)
                .load(imgixImage(viewModel.imageUri, tourImageSize, tourImageSize, ImgixFormat.JPEG))
                .transform(RoundedRectTransform(tourImageSize.toFloat()))
                .into(getTourImage())

        getTourNameLabel().text = viewModel.title
        // The byte count goes through DataFormatter.formatBytes, the same formatter the summary
        // row uses for the total.
        getTourSizeLabel().text = DataFormatter.formatBytes(viewModel.size)
    }
}
