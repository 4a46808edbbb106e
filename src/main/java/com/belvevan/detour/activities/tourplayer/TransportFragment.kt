/*
 * Runs the tour player's transport bar, whose play/pause, hold-to-stop, rewind and fast-forward
 * buttons call TourController and log each action through EventService. The views are wired once
 * in onViewCreated. After that, every refresh goes through updateTransportBar, which runs on
 * resume and on each subscribed EngineBus or AppBus event. Bus registration is paired across
 * onCreateView and onDestroyView. The bar starts hidden: the first refresh that finds a scene
 * snaps it into the playing or paused layout and shows it, and later refreshes animate between the
 * layouts. A segment that stays completed or stopped turns fast-forward into a force-skip button
 * that opens a confirmation dialog, and this fragment receives the dialog's answer.
 */
package com.belvevan.detour.activities.tourplayer

import android.animation.ArgbEvaluator
import android.animation.ValueAnimator
import android.graphics.Color
import android.graphics.drawable.DrawableContainer
import android.graphics.drawable.GradientDrawable
import android.graphics.drawable.StateListDrawable
import android.os.Bundle
import android.os.Handler
import android.support.v4.app.DialogFragment
import android.support.v4.app.Fragment
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.animation.AccelerateDecelerateInterpolator
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.RelativeLayout
import android.widget.TextView

import at.grabner.circleprogress.CircleProgressView

import com.belvevan.detour.R
import com.belvevan.detour.activities.hud.ForceSkipDialogFragment
import com.belvevan.detour.core.AppBus
import com.belvevan.detour.extensions.darken
import com.belvevan.detour.service.EventService
import com.belvevan.detour.service.SegmentWaitState
import com.belvevan.detour.service.TourController
import com.belvevan.engine.EngineBus
import com.belvevan.engine.PlaybackState
import com.belvevan.engine.Scene
import com.belvevan.engine.Segment
import com.belvevan.engine.Timer
import com.squareup.otto.Subscribe

import org.json.JSONObject

/**
 * Implements NoticeDialogListener so the force-skip dialog can report its positive or negative
 * answer back to this fragment.
 */
class TransportFragment : Fragment(), ForceSkipDialogFragment.NoticeDialogListener {

    /**
     * Kept so the next colour change can start from the colour currently shown and cancel the
     * running animator; both are null until the first animated change.
     */
    private var playPauseCircleColorAnimation: ValueAnimator? = null
    private var playPauseCirclePressedColorAnimation: ValueAnimator? = null

    /**
     * Indices into the play/pause background's state-list children; the background must hold a
     * GradientDrawable at each of positions 0, 1 and 2, or the casts in the colour methods fail.
     */
    private val PlayPauseStatePressed: Int = 0
    private val PlayPauseStateFocused: Int = 1
    private val PlayPauseStateDefault: Int = 2

    /**
     * Becomes true only after a segment has stayed completed or stopped for FORCE_SKIP_DELAY;
     * while true, fast-forward opens the force-skip dialog instead of seeking.
     */
    private var shouldForceSkip = false

    /**
     * False until the first updateTransportButtons call that finds a scene; it chooses between
     * snapping the layout with the setTo methods and animating it with the animateTo methods.
     */
    private var transportBarInitialized = false

    /**
     * Times in seconds, the same unit as elapsedTime in the stop touch handler: a release within
     * stopTapDuration counts as a tap, and holding for stopPressDuration fills the progress ring.
     */
    internal val stopTapDuration = 0.35
    internal val stopPressDuration = 0.9
    internal var stopPressTimer: Timer? = null

    /**
     * Each access looks the view up again through view!!, so these getters throw if used before
     * the view exists or after it is destroyed.
     */
    internal val stopProgressView: CircleProgressView get() = view!!.findViewById(R.id.stop_progress_view) as CircleProgressView
    private val stopButton: View get() = view!!.findViewById(R.id.hud_stop_button) as ImageButton

    /**
     * Null only when the fragment has no arguments; with arguments but no key, Bundle.getInt gives
     * 0.
     */
    private inline val tintColor: Int? get() = this.arguments?.getInt(TINT_COLOR_KEY)
    private inline val scene: Scene? get() = TourController.scene

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        setUpTransportBar()
    }

    companion object {
        private val TINT_COLOR_KEY = "TINT_COLOR_KEY"
        private val PAUSE_BUTTON_BACKGROUND_COLOR = Color.WHITE
        private val FF_RW_DOWN_SCALE = 0.3f
        /**
         * Milliseconds a segment must stay completed or stopped before fast-forward turns into
         * force-skip.
         */
        private val FORCE_SKIP_DELAY = 5000L

        /**
         * Stores the tint in the arguments bundle so it survives fragment re-creation and is read
         * back through tintColor.
         */
        fun newInstance(tintColor: Int) : TransportFragment {
            val args = Bundle()
            args.putInt(TINT_COLOR_KEY, tintColor)

            val fragment = TransportFragment()
            fragment.arguments = args
            return fragment
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        EngineBus.get().register(this)
        AppBus.get().register(this)

        this.shouldForceSkip = false

        return inflater.inflate(R.layout.fragment_transport, container, false)
    }

    override fun onResume() {
        super.onResume()

        updateTransportBar()
    }

    /**
     * Unregisters before the view is torn down, because every event handler dereferences view!!.
     */
    override fun onDestroyView() {
        EngineBus.get().unregister(this)
        AppBus.get().unregister(this)
        super.onDestroyView()
    }

    override fun onPause() {
        super.onPause()
    }

    /**
     * Hides the bar and marks it uninitialised, so the first updateTransportButtons call snaps the
     * layout and then reveals the bar by setting its alpha to 1.
     */
    private fun setUpTransportBar() {
        transportBarInitialized = false
        val transportBar = view!!.findViewById(R.id.transport_bar_container) as RelativeLayout
        transportBar.alpha = 0f

        setUpPlayPauseButton()
        setUpStopButton()
        val fastForwardButton = (view!!.findViewById(R.id.hud_ff_button) as ImageButton)
        fastForwardButton.setOnClickListener { fastForwardTapped() }

        val rewindButton = (view!!.findViewById(R.id.hud_rw_button) as ImageButton)
        // Rewind always seeks backward; force-skip does not affect it.
        rewindButton.setOnClickListener {
            TourController.seekBackward()

            logTransportEvent("transport_seek_backward")
        }
    }

    private fun fastForwardTapped() {
        // requireActivity throws if the fragment is not attached.
        val activity = requireActivity()
        if (shouldForceSkip) {
            val forceSkipDialogFragment = ForceSkipDialogFragment()
            forceSkipDialogFragment.setListener(this)
            forceSkipDialogFragment.show(activity.supportFragmentManager, "ForceSkipDialogFragment")
        } else {
            TourController.seekForward()

            logTransportEvent("transport_seek_forward")
        }
    }

    /**
     * While any segment wait state other than None is active, the play/pause and stop backgrounds
     * are hidden and the buttons are left as they are; otherwise both are shown and
     * updateTransportButtons applies the playing or paused layout and the force-skip state.
     */
    fun updateTransportBar() {
        val playPauseBackground = view!!.findViewById(R.id.play_pause_background) as FrameLayout
        val stopBackground = view!!.findViewById(R.id.stop_background) as RelativeLayout

        if (TourController.segmentWaitState == SegmentWaitState.None) {
            playPauseBackground.visibility = View.VISIBLE
            stopBackground.visibility = View.VISIBLE

            updateTransportButtons()
        } else {
            playPauseBackground.visibility = View.INVISIBLE
            stopBackground.visibility = View.INVISIBLE
        }
    }

    private fun setUpPlayPauseButton() {
        val playPauseButton = view!!.findViewById(R.id.hud_play_pause_button) as ImageButton

        // A Playing scene is paused and any other playback state is played; with no scene the tap
        // does nothing.
        playPauseButton.setOnClickListener {
            val scene = this.scene ?: return@setOnClickListener

            when (scene.playbackState) {
                PlaybackState.Playing -> {
                    TourController.pause()

                    logTransportEvent("transport_pause")
                }
                else -> {
                    TourController.play()

                    logTransportEvent("transport_play")
                }
            }
        }
    }

    private fun setUpStopButton() {
        // The ring takes the tint as its bar colour only when arguments exist.
        this.tintColor?.let { this.stopProgressView.barColor = it }

        // Pressing schedules a stop and starts filling the ring, and releasing resets both.
        // Returning true consumes every touch event.
        this.stopButton.setOnTouchListener { view, motionEvent ->
            when (motionEvent.action) {
                MotionEvent.ACTION_DOWN -> {
                    // Invalidates any earlier pending stop before the reference is replaced.
                    stopPressTimer?.invalidate()
                    stopPressTimer = Timer(Runnable {
                        TourController.stop()

                        logTransportEvent("transport_stop")
                    })
                    // The stop is scheduled 0.1 s after the 900 ms ring fill ends, at 1.0 s with
                    // the defaults, so the ring looks full before the tour stops.
                    stopPressTimer?.runDelayed(this.stopPressDuration + 0.1)

                    this.stopProgressView.setValueAnimated(1f, (this.stopPressDuration * 1000).toLong())

                    this.setHoldToStopVisible(true)
                }
                MotionEvent.ACTION_MOVE -> {
                    // Allow pointer to move around while holding the stop button
                }
                else -> {
                    // This branch handles release, cancel and any other action: the pending stop
                    // is invalidated and the ring and label reset. A quick tap keeps them visible
                    // until stopTapDuration. For example, a release at 0.2 s delays the reset by
                    // 0.35 - 0.2 = 0.15 s, and a release at 0.5 s resets at once.
                    this.stopPressTimer?.invalidate()
                    val elapsedTime = (motionEvent.eventTime - motionEvent.downTime) / 1000.0
                    if (elapsedTime <= this.stopTapDuration) {
                        val extraAnimationTime = this.stopTapDuration - elapsedTime
                        Timer(Runnable {
                            this.stopProgressView.setValueAnimated(0f)

                            this.setHoldToStopVisible(false)
                        }).runDelayed(extraAnimationTime)
                    } else {
                        this.stopProgressView.setValueAnimated(0f)

                        this.setHoldToStopVisible(false)
                    }
                }
            }

            true
        }
    }

    /**
     * Fades the hold-to-stop hint in or out over 300 ms.
     */
    internal fun setHoldToStopVisible(visible: Boolean) {
        val targetAlpha = if (visible) 1f else 0f

        view!!.findViewById<TextView>(R.id.hold_to_stop_label)?.animate()
                ?.setDuration(300)
                ?.setStartDelay(0)
                ?.setInterpolator(AccelerateDecelerateInterpolator())
                ?.alpha(targetAlpha)
    }

    /**
     * Returns early when there is no scene, so a bar that was never shown stays hidden.
     */
    private fun updateTransportButtons() {
        val scene = this.scene ?: return

        val fastForwardButton = view!!.findViewById(R.id.hud_ff_button) as ImageButton
        val transportBar = view!!.findViewById(R.id.transport_bar_container) as RelativeLayout

        if (scene.playbackState == PlaybackState.Playing) {
            if (transportBarInitialized) {
                animateToPlaying()
            } else {
                setToPlaying()
            }
        } else {
            if (transportBarInitialized) {
                animateToPaused()
            } else {
                setToPaused()
            }
        }

        // Eligibility is checked now and again after FORCE_SKIP_DELAY, so fast-forward becomes
        // skip only if the segment is still completed or stopped 5 s later. Each call posts its
        // own delayed check, and the last one to run decides the flag and icon.
        if (isEligibleForForceSkip()) {
            Handler().postDelayed({
                if (isEligibleForForceSkip()) {
                    shouldForceSkip = true
                    fastForwardButton.setImageResource(R.drawable.transport_skip)
                } else {
                    shouldForceSkip = false
                    fastForwardButton.setImageResource(R.drawable.transport_ff)
                }
            }, FORCE_SKIP_DELAY)
        } else {
            // When not eligible now, the flag is cleared and the fast-forward icon restored at
            // once.
            shouldForceSkip = false
            fastForwardButton.setImageResource(R.drawable.transport_ff)
        }

        // Set after the layout, so this first call snapped and later calls animate.
        transportBarInitialized = true
        transportBar.alpha = 1f
    }

    /**
     * False when there is no scene or no current segment; otherwise true if the segment is
     * completed or its state is Stopped.
     */
    private fun isEligibleForForceSkip() : Boolean {
        return this.scene?.let{ scene: Scene ->
            return@let scene.currentSegment?.let { segment: Segment ->
                return@let segment.isCompleted || segment.state == PlaybackState.Stopped
            } ?: false
        } ?: false
    }

    /**
     * Applies the paused layout instantly. The play icon sits on the tint colour. The play/pause
     * background shifts right by one play/pause width, and the stop background and its label shift
     * left by the same width (+48 and -48 px for a 48 px width). The seek buttons are hidden,
     * shrunk and disabled.
     */
    private fun setToPaused() {
        val playPauseButton = view!!.findViewById(R.id.hud_play_pause_button) as ImageButton
        val playPauseBackground = view!!.findViewById(R.id.play_pause_background) as FrameLayout
        val stopBackground = view!!.findViewById(R.id.stop_background) as RelativeLayout
        val holdToStopLabel = view!!.findViewById(R.id.hold_to_stop_label) as TextView
        val rwContainer = view!!.findViewById(R.id.rw_container) as FrameLayout
        val ffContainer = view!!.findViewById(R.id.ff_container) as FrameLayout
        val rwButton = view!!.findViewById(R.id.hud_rw_button) as ImageButton
        val ffButton = view!!.findViewById(R.id.hud_ff_button) as ImageButton

        playPauseButton.setImageResource(R.drawable.transport_play)
        setPlayPauseButtonColor(this.tintColor)

        val playPauseWidth = resources.getDimension(R.dimen.transport_play_pause_width)
        playPauseBackground.translationX = playPauseWidth
        stopBackground.translationX = -playPauseWidth
        holdToStopLabel.translationX = -playPauseWidth

        setSeekButtonToPaused(rwContainer, rwButton)
        setSeekButtonToPaused(ffContainer, ffButton)
    }

    /**
     * Applies the playing layout instantly: pause icon on a white background, all offsets back to
     * 0, and seek buttons at full size and enabled.
     */
    private fun setToPlaying() {
        val playPauseButton = view!!.findViewById(R.id.hud_play_pause_button) as ImageButton
        val playPauseBackground = view!!.findViewById(R.id.play_pause_background) as FrameLayout
        val stopBackground = view!!.findViewById(R.id.stop_background) as RelativeLayout
        val holdToStopLabel = view!!.findViewById(R.id.hold_to_stop_label) as TextView
        val rwContainer = view!!.findViewById(R.id.rw_container) as FrameLayout
        val ffContainer = view!!.findViewById(R.id.ff_container) as FrameLayout
        val rwButton = view!!.findViewById(R.id.hud_rw_button) as ImageButton
        val ffButton = view!!.findViewById(R.id.hud_ff_button) as ImageButton

        playPauseButton.setImageResource(R.drawable.transport_pause)
        setPlayPauseButtonColor(PAUSE_BUTTON_BACKGROUND_COLOR)

        playPauseBackground.translationX = 0f
        stopBackground.translationX = 0f
        holdToStopLabel.translationX = 0f

        setSeekButtonToPlaying(rwContainer, rwButton)
        setSeekButtonToPlaying(ffContainer, ffButton)
    }

    /**
     * Sets the three state colours without animation, and a null colour leaves the background
     * unchanged. Pressed and focused share the colour darkened by 0.8, and the default state gets
     * the colour itself.
     */
    private fun setPlayPauseButtonColor(color: Int?) {
        if (color == null) {
            return
        }

        val playPauseButton = view!!.findViewById(R.id.hud_play_pause_button) as ImageButton
        val pressedColor = color.darken(0.8f)

        val stateListDrawable = playPauseButton.background as StateListDrawable
        // mutate keeps the colour change from spreading to other drawables loaded from the same
        // resource.
        stateListDrawable.mutate()
        val constantState = stateListDrawable.constantState as DrawableContainer.DrawableContainerState
        val children = constantState.children

        (children[PlayPauseStatePressed] as GradientDrawable).setColor(pressedColor)
        (children[PlayPauseStateFocused] as GradientDrawable).setColor(pressedColor)
        (children[PlayPauseStateDefault] as GradientDrawable).setColor(color)
    }

    /**
     * Reaches the same end state as setToPaused through view property animations; the icon changes
     * immediately.
     */
    private fun animateToPaused() {
        val playPauseButton = view!!.findViewById(R.id.hud_play_pause_button) as ImageButton
        val playPauseBackground = view!!.findViewById(R.id.play_pause_background) as FrameLayout
        val stopBackground = view!!.findViewById(R.id.stop_background) as RelativeLayout
        val holdToLabel = view!!.findViewById(R.id.hold_to_stop_label) as TextView
        val rwContainer = view!!.findViewById(R.id.rw_container) as FrameLayout
        val ffContainer = view!!.findViewById(R.id.ff_container) as FrameLayout
        val rwButton = view!!.findViewById(R.id.hud_rw_button) as ImageButton
        val ffButton = view!!.findViewById(R.id.hud_ff_button) as ImageButton

        playPauseButton.setImageResource(R.drawable.transport_play)
        animatePlayPauseButtonBackground(this.tintColor)

        val playPauseWidth = resources.getDimension(R.dimen.transport_play_pause_width)
        playPauseBackground.animate().translationX(playPauseWidth)
        stopBackground.animate().translationX(-playPauseWidth)
        holdToLabel.animate().translationX(-playPauseWidth)

        animateSeekButtonToPaused(ffContainer, ffButton)
        animateSeekButtonToPaused(rwContainer, rwButton)
    }

    /**
     * Animated counterpart of setToPlaying, returning every offset to 0 and bringing the seek
     * buttons back.
     */
    private fun animateToPlaying() {
        val playPauseButton = view!!.findViewById(R.id.hud_play_pause_button) as ImageButton
        val playPauseBackground = view!!.findViewById(R.id.play_pause_background) as FrameLayout
        val stopBackground = view!!.findViewById(R.id.stop_background) as RelativeLayout
        val holdToLabel = view!!.findViewById(R.id.hold_to_stop_label) as TextView
        val rwContainer = view!!.findViewById(R.id.rw_container) as FrameLayout
        val ffContainer = view!!.findViewById(R.id.ff_container) as FrameLayout
        val rwButton = view!!.findViewById(R.id.hud_rw_button) as ImageButton
        val ffButton = view!!.findViewById(R.id.hud_ff_button) as ImageButton

        playPauseButton.setImageResource(R.drawable.transport_pause)
        animatePlayPauseButtonBackground(PAUSE_BUTTON_BACKGROUND_COLOR)

        playPauseBackground.animate().translationX(0f)
        stopBackground.animate().translationX(0f)
        holdToLabel.animate().translationX(0f)

        animateSeekButtonToPlaying(ffContainer, ffButton)
        animateSeekButtonToPlaying(rwContainer, rwButton)
    }

    /**
     * Disabling as well as hiding keeps the faded seek buttons from taking taps.
     */
    private fun setSeekButtonToPaused(container: View?, button: ImageButton?) {
        container?.let { it.alpha = 0f}
        container?.let { it.scaleX = FF_RW_DOWN_SCALE}
        container?.let { it.scaleY = FF_RW_DOWN_SCALE}
        button?.let {it.isEnabled = false}
    }

    private fun setSeekButtonToPlaying(container: View?, button: ImageButton?) {
        container?.let { it.alpha = 1f}
        container?.let { it.scaleX = 1f}
        container?.let { it.scaleY = 1f}
        button?.let {it.isEnabled = true}
    }

    /**
     * The button's enabled flag changes at once, while the container's fade and scale animate.
     */
    private fun animateSeekButtonToPaused(container: View?, button: ImageButton?) {
        container?.let{ it.animate()?.alpha(0f)?.scaleX(FF_RW_DOWN_SCALE)?.scaleY(FF_RW_DOWN_SCALE) }
        button?.let {it.isEnabled = false}
    }

    private fun animateSeekButtonToPlaying(container: View?, button: ImageButton?) {
        container?.let{ it.animate()?.alpha(1f)?.scaleX(1f)?.scaleY(1f) }
        button?.let {it.isEnabled = true}
    }

    /**
     * Animates the default state and the pressed/focused states with separate 250 ms animators.
     * Each starts from the value its previous animator last produced, or white before any, so a
     * change that interrupts another continues from the colour on screen.
     */
    private fun animatePlayPauseButtonBackground(toColor: Int?) {
        val playPauseButton = view!!.findViewById(R.id.hud_play_pause_button) as ImageButton

        val stateListDrawable = playPauseButton.background as StateListDrawable
        stateListDrawable.mutate()
        val constantState = stateListDrawable.constantState as DrawableContainer.DrawableContainerState
        val children = constantState.children

        val fromColor = this.playPauseCircleColorAnimation?.let { it.animatedValue as Int } ?: Color.WHITE
        val fromColorPressed = this.playPauseCirclePressedColorAnimation?.let { it.animatedValue as Int } ?: Color.WHITE

        // Cancelling the running animator stops it from writing to the same child drawable as the
        // new one.
        this.playPauseCircleColorAnimation?.cancel()
        val playPauseCircleColorAnimation = ValueAnimator.ofObject(ArgbEvaluator(), fromColor, toColor)
        playPauseCircleColorAnimation.duration = 250
        playPauseCircleColorAnimation.addUpdateListener { animator ->
            (children[PlayPauseStateDefault] as GradientDrawable).setColor(animator.animatedValue as Int)
        }
        playPauseCircleColorAnimation.start()

        this.playPauseCircleColorAnimation = playPauseCircleColorAnimation

        this.playPauseCirclePressedColorAnimation?.cancel()
        val playPauseCirclePressedColorAnimation = ValueAnimator.ofObject(ArgbEvaluator(), fromColorPressed, toColor?.darken(0.8f))
        playPauseCirclePressedColorAnimation.duration = 250
        playPauseCirclePressedColorAnimation.addUpdateListener { animator ->
            val pressedColor = animator.animatedValue as Int
            (children[PlayPauseStatePressed] as GradientDrawable).setColor(pressedColor)
            (children[PlayPauseStateFocused] as GradientDrawable).setColor(pressedColor)
        }
        playPauseCirclePressedColorAnimation.start()

        this.playPauseCirclePressedColorAnimation = playPauseCirclePressedColorAnimation
    }

    /**
     * On a positive answer to the force-skip dialog, play is forced and the action logged before
     * the dialog is dismissed.
     */
    override fun onDialogPositiveClick(dialog: DialogFragment) {
        TourController.forcePlay()

        logTransportEvent("transport_force_play")

        dialog.dismiss()
    }

    override fun onDialogNegativeClick(dialog: DialogFragment) {
        dialog.dismiss()
    }

    /**
     * Every bus handler below triggers a full refresh and ignores the event's content.
     */
    @Subscribe fun onSegmentDidStartPlaying(event: Segment.DidStartPlayingEvent) {
        updateTransportBar()
    }

    @Subscribe fun onSegmentDidChangeCompleted(event: Segment.DidChangeCompletedEvent) {
        updateTransportBar()
    }

    @Subscribe fun onSceneDidChangePlaybackState(event: Scene.DidChangePlaybackStateEvent) {
        updateTransportBar()
    }

    @Subscribe fun onSceneDidUpdateRoute(event: Scene.DidUpdateRouteEvent) {
        updateTransportBar()
    }

    @Subscribe fun onSegmentWaitStateChanged(event: TourController.DidChangeSegmentWaitStateEvent) {
        updateTransportBar()
    }

    @Subscribe fun onSceneDidChange(event: TourController.DidChangeSceneEvent) {
        updateTransportBar()
    }

    /**
     * Logs eventName with remote_control set to false as its only property.
     */
    fun logTransportEvent(eventName: String) {
        val properties = JSONObject()
        properties.putOpt("remote_control", false)
        EventService.logEvent(eventName, properties)
    }
}
