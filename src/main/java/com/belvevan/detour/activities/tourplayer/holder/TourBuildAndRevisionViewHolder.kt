/*
 * Shows a label with build and revision info, and hides it unless SettingsController reports the
 * testing info as enabled. A hidden touch area counts taps in a counter shared with a reset
 * Runnable, which is posted to the view's handler. Five taps before that reset fires post a
 * ToggleTestingInfoRecognized event on AppBus. The holder only posts the event, and the label's
 * visibility is read again from the settings on each bind.
 */
package com.belvevan.detour.activities.tourplayer.holder

import android.view.MotionEvent
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import com.belvevan.detour.R
import com.belvevan.detour.activities.tourplayer.viewmodel.TourBuildAndRevisionViewModel
import com.belvevan.detour.core.AppBus
import com.belvevan.detour.core.SettingsController
import com.belvevan.detour.ui.holder.BetterViewHolder

class TourBuildAndRevisionViewHolder(view: View) : BetterViewHolder<TourBuildAndRevisionViewModel>(view) {

    /**
     * Written by both the touch listener and resetClicks, and zeroed in bind so a recycled row
     * starts counting afresh.
     */
    private var clicks = 0

    private val resetClicks = Runnable { clicks = 0 }

    override fun bind(viewModel: TourBuildAndRevisionViewModel) {
        clicks = 0

        // Track 5 touches within 5 seconds to toggle the testing info
        view.findViewById<FrameLayout>(R.id.testing_recognizer).setOnTouchListener { _, motionEvent ->
            if (motionEvent.action == MotionEvent.ACTION_DOWN) {
                // Clear clicks after specified time
                if (clicks == 0) {
                    // The first tap opens a five-second window, and the count resets to zero when
                    // it ends, unless five taps were reached first.
                    view.handler.postDelayed(resetClicks, 5 * 1000)
                }

                clicks++
                if (clicks >= 5) {
                    AppBus.get().post(ToggleTestingInfoRecognized())
                    // Remove the pending reset so it cannot fire later and wipe a count that a new
                    // window has already started.
                    view.removeCallbacks(resetClicks)
                    clicks = 0
                }
            }

            // Returning true consumes each touch, so views beneath the recognizer do not react to
            // the taps.
            true
        }

        // The format string is filled with two literal values followed by the view model's
        // revision version.
        val infoString = view.context.getString(R.string.cell_tour_build_and_revision_info,
                "2.4.2", 126, viewModel.revisionVersion)
        view.findViewById<TextView>(R.id.info_label).text = infoString

        if (SettingsController.isTestingInfoEnabled()) {
            view.findViewById<TextView>(R.id.info_label).visibility = View.VISIBLE
        } else {
            view.findViewById<TextView>(R.id.info_label).visibility = View.GONE
        }
    }

    /**
     * Marker event with no fields, whose type alone tells bus subscribers the gesture was
     * recognized.
     */
    class ToggleTestingInfoRecognized
}
