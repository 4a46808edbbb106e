/*
 * Shows a compact playback bar with the current scene's title, a rough time-remaining label and a
 * play/pause button. The bar's background colour comes from the fragment arguments set by
 * newInstance. While resumed, the fragment is registered on EngineBus and AppBus for scene and
 * playback-state events, and a five-second timer refreshes the time label; onPause undoes both.
 * Taps and upward flings on the bar go to a weakly held Delegate, and the button asks
 * TourController to play or pause.
 */
package com.belvevan.detour.activities.tourplayer

import android.annotation.SuppressLint
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.support.annotation.ColorInt
import android.support.graphics.drawable.AnimatedVectorDrawableCompat
import android.support.v4.app.Fragment
import android.support.v4.content.ContextCompat
import android.support.v4.graphics.drawable.DrawableCompat
import android.support.v4.view.GestureDetectorCompat
import android.support.v4.view.ViewCompat
import android.util.Log
import android.view.GestureDetector
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.RelativeLayout
import android.widget.TextView

import com.belvevan.detour.R
import com.belvevan.detour.core.AppBus
import com.belvevan.detour.core.DurationFormatter
import com.belvevan.detour.service.TourController
import com.belvevan.engine.EngineBus
import com.belvevan.engine.PlaybackState
import com.belvevan.engine.Scene
import com.squareup.otto.Subscribe

import java.lang.ref.WeakReference
import java.util.Timer
import java.util.TimerTask

class MiniTransportFragment : Fragment() {

    /**
     * Implemented by the host so it can react when the bar is tapped or flung upward.
     */
    interface Delegate {
        fun miniTransportClicked()
    }

    companion object {

        private const val TAG = "MiniTransportFragment"

        private const val TOUR_COLOR_KEY = "TOUR_COLOR_KEY"

        /**
         * The colour is stored in the arguments Bundle so it is still there when the fragment is
         * recreated; tourColor reads it back.
         */
        fun newInstance(@ColorInt tourColor: Int): MiniTransportFragment {
            val fragment = MiniTransportFragment()
            val args = Bundle()
            args.putInt(TOUR_COLOR_KEY, tourColor)
            fragment.arguments = args
            return fragment
        }

    }

    /**
     * Each of these getters calls findViewById every time and uses view!!, so they throw if used
     * before onCreateView or after the view is destroyed.
     */
    private val transportContainer: RelativeLayout
        get() = view!!.findViewById<RelativeLayout>(R.id.transport_container)

    private val playPauseButton: ImageButton
        get() = view!!.findViewById<ImageButton>(R.id.mini_transport_play_pause_button)

    private val titleLabel: TextView
        get() = view!!.findViewById<TextView>(R.id.mini_transport_title)

    private val timeRemainingLabel: TextView
        get() = view!!.findViewById<TextView>(R.id.mini_transport_time_remaining)

    /**
     * Held weakly so the fragment does not keep the host alive; once the host is collected,
     * delegate returns null and gestures do nothing.
     */
    private var delegateRef: WeakReference<Delegate> = WeakReference(null)
    val delegate: Delegate?
        get() = delegateRef.get()

    fun setDelegate(d: Delegate) {
        delegateRef = WeakReference(d)
    }

    /**
     * Created in onResume and cancelled in onPause.
     */
    private var updateTimeRemainingTimer: Timer? = null

    /**
     * Lazy because requireContext throws before the fragment is attached; the drawable is loaded
     * once and tinted white, or stays null if it cannot be loaded.
     */
    private val miniTransportPlayDrawable: Drawable? by lazy {
        val drawable = ContextCompat.getDrawable(requireContext(), R.drawable.transport_mini_play)
        if (drawable != null) {
            DrawableCompat.setTint(drawable, Color.WHITE)
            drawable
        } else {
            null
        }
    }

    /**
     * A single animated instance, started and stopped by updateMiniTransport.
     */
    private val animatedEqualizer: AnimatedVectorDrawableCompat? by lazy {
        val drawable = AnimatedVectorDrawableCompat.create(requireContext(), R.drawable.ic_equalizer_animated)
        drawable?.setTint(Color.WHITE)
        drawable
    }

    private val tourColor: Int
        @ColorInt get() {
            // Falls back to 0 when there are no arguments, which as a colour int is fully
            // transparent.
            return arguments?.getInt(TOUR_COLOR_KEY) ?: 0
        }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_mini_transport, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupMiniTransport()
    }

    override fun onResume() {
        super.onResume()

        startMiniTransportTimeRemainingUpdate()

        EngineBus.get().register(this)
        AppBus.get().register(this)

        // With no current scene this returns early, so the bar keeps the Stopped state set in
        // setupMiniTransport.
        val playbackState = TourController.scene?.playbackState ?: return
        updateMiniTransport(playbackState)
    }

    override fun onPause() {
        super.onPause()

        stopMiniTransportTimeRemainingUpdate()

        EngineBus.get().unregister(this)
        AppBus.get().unregister(this)
    }

    inner class MiniTransportGestureDetector : GestureDetector.SimpleOnGestureListener() {
        override fun onSingleTapConfirmed(event: MotionEvent?): Boolean {
            delegate?.miniTransportClicked()
            return true
        }

        override fun onFling(event1: MotionEvent?, event2: MotionEvent?, velocityX: Float, velocityY: Float): Boolean {
            Log.d(TAG, "onFling: $event1 $event2")
            // Screen y grows downward, so a negative velocityY is an upward fling; a downward
            // fling returns false and is ignored.
            if (velocityY < 0) {
                delegate?.miniTransportClicked()
                return true
            }
            return false
        }

        /**
         * Returning true for the down event is what lets GestureDetector go on to report the later
         * tap and fling.
         */
        override fun onDown(event: MotionEvent?): Boolean {
            return true
        }
    }

    private var gestureDetector: GestureDetectorCompat? = null

    @SuppressLint("ClickableViewAccessibility")
    private fun setupMiniTransport() {
        ViewCompat.setBackground(transportContainer, ColorDrawable(tourColor))

        // Stopped only stops the animation, so the button keeps the image from the layout until
        // the first play or pause.
        updateMiniTransport(PlaybackState.Stopped)

        // A tap or an upward fling on the transport container notifies the delegate
        val gestureDetector = GestureDetectorCompat(context, MiniTransportGestureDetector())
        transportContainer.setOnTouchListener(object : View.OnTouchListener {
            override fun onTouch(v: View, event: MotionEvent): Boolean {
                val x = event.x
                val y = event.y
                // This listener consumes the events, so the view's own touch handling does not
                // run; the ripple hotspot and pressed state are therefore set here by hand.
                transportContainer.drawableHotspotChanged(x, y)

                when (event.actionMasked) {
                    MotionEvent.ACTION_DOWN -> {
                        transportContainer.isPressed = true
                    }
                    MotionEvent.ACTION_UP -> {
                        transportContainer.isPressed = false
                    }
                    MotionEvent.ACTION_CANCEL -> {
                        transportContainer.isPressed = false
                    }
                }

                return gestureDetector.onTouchEvent(event)
            }
        })
        // The field keeps a reference, but the listener uses the local variable.
        this.gestureDetector = gestureDetector

        playPauseButton.setOnClickListener {
            val scene = TourController.scene ?: return@setOnClickListener
            // Any state other than Playing, such as Paused or Stopped, starts playback.
            when (scene.playbackState) {
                PlaybackState.Playing -> TourController.pause()
                else -> TourController.play()
            }
        }
    }

    private fun updateMiniTransport(playbackState: PlaybackState) {
        // Playing shows the running equalizer and Paused shows the play icon; any other state only
        // stops the equalizer.
        when (playbackState) {
            PlaybackState.Playing -> {
                playPauseButton.setImageDrawable(animatedEqualizer)
                animatedEqualizer?.start()
            }
            PlaybackState.Paused -> {
                animatedEqualizer?.stop()
                playPauseButton.setImageDrawable(miniTransportPlayDrawable)
            }
            else -> {
                animatedEqualizer?.stop()
            }
        }

        updateMiniTransportTitleLabel()
        updateMiniTransportTimeRemaining()
    }

    private fun updateMiniTransportTitleLabel() {
        val title = TourController.scene?.name
        // Uses the now_playing string when there is no scene or the scene has no name.
        titleLabel.text = title ?: getString(R.string.now_playing)
    }

    /**
     * Throws if the fragment is not attached, because it calls requireContext.
     */
    internal fun updateMiniTransportTimeRemaining() {
        val context = requireContext()
        timeRemainingLabel.text = context.getString(R.string.about_time_remaining,
                DurationFormatter.formatFuzzyDuration(resources, TourController.timeRemaining(), false))
    }

    private fun startMiniTransportTimeRemainingUpdate() {
        requireActivity().run {
            updateTimeRemainingTimer = Timer().apply {
                // TimerTask runs on a background thread: the first run is after 5 s, then every 5
                // s. Views are only touched through runOnUiThread, and only while the fragment is
                // still added.
                schedule(object : TimerTask() {
                    override fun run() {
                        runOnUiThread {
                            if (isAdded) {
                                updateMiniTransportTimeRemaining()
                            }
                        }
                    }
                }, 5000, 5000)
            }
        }
    }

    private fun stopMiniTransportTimeRemainingUpdate() {
        // A cancelled Timer cannot be rescheduled, which is why onResume always builds a new one.
        updateTimeRemainingTimer?.cancel()
    }

    //region Event Bus

    @Subscribe
    @SuppressWarnings("unused")
    fun tourControllerDidChangeScene(@Suppress("UNUSED_PARAMETER") event: TourController.DidChangeSceneEvent) {
        // A scene change refreshes only the text; the button image follows the separate
        // playback-state event.
        updateMiniTransportTitleLabel()
        updateMiniTransportTimeRemaining()
    }

    @Subscribe
    @SuppressWarnings("unused")
    fun onSceneDidChangePlaybackState(event: Scene.DidChangePlaybackStateEvent) {
        // Redraws the button, title and time label for the new state.
        updateMiniTransport(event.playbackState)
    }

    //endregion
}
