/*
 * Shows progress through the current segment of the tour's scene as a progress bar, elapsed and
 * total time labels, and a thumb guideline placed between a start and an end guideline. While
 * resumed, a java.util.Timer recomputes this every second on its own thread, and the view writes
 * are posted to the UI thread with postOnAnimation. onPause cancels the timer and drops both bus
 * registrations. newInstance stores the tour color in the fragment's arguments.
 */
package com.belvevan.detour.activities.hud

import android.os.Bundle
import android.support.constraint.ConstraintLayout
import android.support.constraint.Guideline
import android.support.v4.app.Fragment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import android.widget.TextView

import com.belvevan.detour.R
import com.belvevan.detour.core.AppBus
import com.belvevan.detour.extensions.minutesAndSecondsTimeString
import com.belvevan.detour.service.TourController
import com.belvevan.engine.EngineBus
import com.belvevan.engine.Scene
import com.squareup.otto.Subscribe

import java.util.Timer
import java.util.TimerTask

import kotlin.math.min

class SegmentTimeIndicatorFragment : Fragment() {

    companion object {
        /**
         * Key under which newInstance stores the tour color in the arguments bundle.
         */
        private const val TOUR_COLOR_KEY = "TOUR_COLOR_KEY"

        fun newInstance(tourColor: Int): SegmentTimeIndicatorFragment {
            val fragment = SegmentTimeIndicatorFragment()
            val bundle = Bundle()
            bundle.putInt(TOUR_COLOR_KEY, tourColor)
            fragment.arguments = bundle

            return fragment
        }
    }

    /**
     * These getters look up their view on every access, so they only work while the fragment's
     * view exists; view!! throws otherwise.
     */
    private val startGuideline: Guideline get() = run {
        view!!.findViewById<Guideline>(R.id.start_guideline)
    }

    private val thumbGuideline: Guideline get() = run {
        view!!.findViewById<Guideline>(R.id.thumb_guideline)
    }

    private val endGuideline: Guideline get() = run {
        view!!.findViewById<Guideline>(R.id.end_guideline)
    }

    private val elapsedTimeLabel: TextView get() = run {
        view!!.findViewById<TextView>(R.id.elapsed_time_label)
    }

    private val totalTimeLabel: TextView get() = run {
        view!!.findViewById<TextView>(R.id.total_time_label)
    }

    private val progressBar: ProgressBar get() = run {
        view!!.findViewById<ProgressBar>(R.id.progress_bar)
    }

    /**
     * Non-null only between startElapsedTimeTimer and stopElapsedTimeTimer.
     */
    private var elapsedTimeTimer: Timer? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_segment_time_indicator, container, false)
    }

    override fun onResume() {
        super.onResume()
        AppBus.get().register(this)
        EngineBus.get().register(this)
        startElapsedTimeTimer()
    }

    override fun onPause() {
        super.onPause()
        AppBus.get().unregister(this)
        EngineBus.get().unregister(this)
        stopElapsedTimeTimer()
    }

    private fun startElapsedTimeTimer() {
        // Cancelling any existing timer first keeps a repeated start from leaving two timers
        // ticking.
        elapsedTimeTimer?.cancel()
        elapsedTimeTimer = Timer()
        // First tick after 1000 ms, then every 1000 ms on the timer's thread; the direct call
        // after scheduling fills the view at once.
        elapsedTimeTimer?.schedule(object : TimerTask() {
            override fun run() {
                updateProgressView()
            }
        }, 1000, 1000)

        updateProgressView()
    }

    private fun stopElapsedTimeTimer() {
        elapsedTimeTimer?.cancel()
        elapsedTimeTimer = null
    }


    /**
     * Called from both the main thread and the timer thread; it computes values first and defers
     * the widget writes to the UI thread.
     */
    private fun updateProgressView() {
        val scene = TourController.scene
        val currentSegment = scene?.getCurrentSegment()
        val duration = currentSegment?.duration ?: 0.0

        val progress: Int
        val elapsedTimeText: String
        val totalTimeText: String

        // !(duration > 0) catches zero, negative and NaN durations, and all of them show 0
        // progress and a zero time for both labels.
        if (currentSegment == null || !(duration > 0)) {
            progress = 0
            elapsedTimeText = 0.0.minutesAndSecondsTimeString()
            totalTimeText = elapsedTimeText
        } else {
            // A completed segment shows its full duration; otherwise the time is clamped so
            // progress cannot pass 100 (duration 90, current time 95 gives 90).
            val currentTime = if (currentSegment.isCompleted()) {
                duration
            } else {
                min(currentSegment.getCurrentTime(), duration)
            }

            // Truncates toward zero: 45 of 90 gives 50, and 59.9% gives 59.
            progress = ((currentTime / duration) * 100).toInt()
            elapsedTimeText = currentTime.minutesAndSecondsTimeString()
            totalTimeText = duration.minutesAndSecondsTimeString()
        }

        val thumbGuidelineLayout: ConstraintLayout.LayoutParams = thumbGuideline.layoutParams as ConstraintLayout.LayoutParams
        // Rebuilt on each update from the guidelines' current percents.
        val interpolator = generateInterpolator(0, 100)

        // view? skips the update when the view is gone; the block runs on the UI thread on the
        // next animation frame.
        view?.postOnAnimation {
            progressBar.progress = progress
            elapsedTimeLabel.text = elapsedTimeText
            totalTimeLabel.text = totalTimeText
            thumbGuidelineLayout.guidePercent = interpolator(progress)
        }
    }

    /**
     * Builds a linear map from minValue..maxValue onto the start..end guideline percents; for
     * example, with start 0.1, end 0.9 and range 0..100, slope = 0.008, so 50 maps to 0.5.
     */
    private fun generateInterpolator(minValue: Int, maxValue: Int): (Int) -> Float {
        val valueRange = (maxValue - minValue)
        // Kotlin's assert only checks when JVM assertions are enabled, so a zero range can
        // otherwise give an infinite or NaN slope.
        assert(valueRange > 0)

        val startGuidelineLayout = startGuideline.layoutParams as ConstraintLayout.LayoutParams
        val endGuidelineLayout = endGuideline.layoutParams as ConstraintLayout.LayoutParams

        val minPercent = startGuidelineLayout.guidePercent
        val percentRange = (endGuidelineLayout.guidePercent - minPercent).toDouble()

        val slope = percentRange / valueRange

        fun interpolator(value: Int): Float {
            return ((value - minValue) * slope + minPercent).toFloat()
        }

        return ::interpolator
    }

    @Subscribe fun onSceneDidChangePlaybackState(event: Scene.DidChangePlaybackStateEvent) {

    }
}
