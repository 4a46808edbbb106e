/*
 * Shows a tour header with a name, a cropped image and optional duration and publisher labels.
 * Setting either tour or revision re-runs configureHeader, which returns early until both are
 * non-null, so the two may be set in any order. The image comes from an imgix URL sized to the
 * header height and loaded by Picasso, and its request is cancelled when the view leaves the
 * window.
 */
package com.belvevan.detour.activities.tourplayer

import android.content.Context
import android.support.constraint.ConstraintLayout
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import com.belvevan.detour.R
import com.belvevan.detour.apiclient.models.TourMetadata
import com.belvevan.detour.apiclient.models.TourRevision
import com.belvevan.detour.core.DurationFormatter
import com.belvevan.detour.extensions.ImgixFormat
import com.belvevan.detour.extensions.imgixImage
import com.squareup.picasso.Picasso

class ExploreHeaderView(context: Context, attributeSet: AttributeSet? = null): FrameLayout(context, attributeSet) {

    /**
     * These lookups resolve on first access, after init has inflated the layout into this view, so
     * none may be read before init runs.
     */
    private val headerContainer: ConstraintLayout by lazy {
        findViewById<ConstraintLayout>(R.id.header_container)
    }
    private val tourImage: ImageView by lazy {
        findViewById<ImageView>(R.id.tour_image)
    }
    private val tourName: TextView by lazy {
        findViewById<TextView>(R.id.tour_name)
    }
    private val tourDuration: TextView by lazy {
        findViewById<TextView>(R.id.tour_duration)
    }
    private val publisherSeparatorLabel: TextView by lazy {
        findViewById<TextView>(R.id.publisher_separator_label)
    }
    private val publishedByLabel: TextView by lazy {
        findViewById<TextView>(R.id.published_by_label)
    }

    private val headerHeight: Int by lazy {
        resources.getDimensionPixelSize(R.dimen.explore_scene_header_height)
    }

    var tour: TourMetadata? = null
        set(value) {
            field = value
            configureHeader()
        }
    var revision: TourRevision? = null
        set(value) {
            field = value
            configureHeader()
        }

    init {
        View.inflate(context, R.layout.layout_explore_header, this)
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // Cancelling stops a pending image load from completing into a view no longer attached.
        Picasso.with(context).cancelRequest(tourImage)
    }

    private fun configureHeader() {
        val tour = tour ?: return
        val currentRevision = revision ?: return

        tourName.text = tour.name
        // Requests the image at exactly the header's pixel height as JPEG; Picasso then fits and
        // centre-crops it into the ImageView.
        val imgixURL = imgixImage(tour.browseImage,
                height = headerHeight,
                format = ImgixFormat.JPEG
        )
        Picasso.with(context)
                .load(imgixURL)
                .fit()
                .centerCrop()
                .into(tourImage)

        // Hiding every optional label first means that a re-run with new tour or revision data
        // leaves no stale duration, publisher or separator showing.
        publisherSeparatorLabel.visibility = View.GONE
        tourDuration.visibility = View.GONE
        publishedByLabel.visibility = View.GONE
        var shouldShowDetourDuration = false
        var shouldShowTourPublisher = false

        val fuzzyDuration = DurationFormatter.formatFuzzyDuration(resources, currentRevision.duration, false)
        // Duration appears only for a revision that is not multi-scene and whose fuzzy duration
        // formats to non-blank text.
        if (!fuzzyDuration.isBlank() && !currentRevision.isMultiScene) {
            shouldShowDetourDuration = true
            tourDuration.text = fuzzyDuration
            tourDuration.visibility = View.VISIBLE
        }

        val publisherName = tour.publisher?.name
        if (!publisherName.isNullOrBlank()) {
            shouldShowTourPublisher = true
            publishedByLabel.text = publisherName
            publishedByLabel.visibility = View.VISIBLE
        }

        // The separator only sits between two labels, so it shows only when both the duration and
        // the publisher are visible.
        if (shouldShowDetourDuration && shouldShowTourPublisher) {
            publisherSeparatorLabel.visibility = View.VISIBLE
        }
    }
}
