/*
 * Shows turn-by-turn instructions for the current tour scene above a paused info bar, in either a
 * translucent HUD look or an opaque white map look. On resume it registers with the engine and app
 * Otto buses and redraws from TourController; from then on, bus events drive updateWithRouteStep
 * for the instruction text and updatePausedInfoBar for the waiting, downloading and directions
 * states, until onPause unregisters it. The current look is tracked in isHudMode and saved with
 * the instance state. setHud and setMap apply it instantly when the view is created, while the
 * host calls animateToMapMode and animateToHudMode to animate it. Most methods dereference view
 * with !!, so they may only run while the fragment's view exists.
 */
package com.belvevan.detour.activities.hud

import android.animation.ArgbEvaluator
import android.animation.ValueAnimator
import android.graphics.Color
import android.os.Bundle
import android.support.v4.app.Fragment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import com.belvevan.detour.R
import com.belvevan.detour.activities.getStatusBarHeight
import com.belvevan.detour.core.AppBus
import com.belvevan.detour.core.DistanceFormatter
import com.belvevan.detour.download.DownloadManager
import com.belvevan.detour.service.SegmentWaitState
import com.belvevan.detour.service.TourController
import com.belvevan.detour.sync.SyncService
import com.belvevan.detour.utils.DownloadSpeedFormatter
import com.belvevan.detour.utils.getGoogleMapsDirectionsIntent
import com.belvevan.engine.EngineBus
import com.belvevan.engine.Objects
import com.belvevan.engine.PlaybackState
import com.belvevan.engine.Scene
import com.belvevan.engine.geometry.Position
import com.belvevan.engine.routing.Route
import com.belvevan.engine.routing.RouteStep
import com.squareup.otto.Bus
import com.squareup.otto.Subscribe

class TourInstructionsFragment : Fragment() {
    /**
     * Implemented by the host to receive the close and recenter button presses; while delegate is
     * null, presses do nothing because of the safe calls.
     */
    interface Delegate {
        fun onCloseMapPressed()
        fun onRecenterMapPressed()
    }

    /**
     * Read from TourController on every access rather than cached, so each redraw sees whichever
     * scene is current at that moment.
     */
    private val scene: Scene?
        get() = TourController.scene

    private val appBus: Bus
        get() = AppBus.get()

    /**
     * False when no arguments were set or the key is absent; newInstance is what stores the flag.
     */
    private val showButtons: Boolean
        get() {
            val arguments = arguments
            return arguments?.getBoolean(SHOW_BUTTONS_KEY) ?: false
        }

    var delegate: Delegate? = null

    /**
     * Records the target mode, not the mode currently on screen: the animate methods set it before
     * checking for a view, and onSaveInstanceState persists it.
     */
    private var isHudMode: Boolean = false
    /**
     * translationY values for the two modes; setMode sets both before anything reads them.
     */
    private var hudTop: Float = 0.toFloat()
    private var mapTop: Float = 0.toFloat()
    /**
     * Lets transitionToPlaybackState snap the paused bar's alpha on its first call and fade it on
     * every later call.
     */
    private var playbackStateInitialized = false
    private var isMapCentered: Boolean = false
    /**
     * The setter dereferences view with !!, so it may only be assigned after onCreateView;
     * onViewCreated assigns the status bar height to it.
     */
    var topPadding: Int = 0
        set(topPadding) {
            field = topPadding
            val backingView = view!!.findViewById<RelativeLayout>(R.id.backing)
            backingView?.setPadding(0, this.topPadding, 0, 0)
        }

    /**
     * setMode runs before the showButtons check, so for a fragment without buttons the INVISIBLE
     * visibility set below wins over the alpha that setMode gives the close and recenter controls.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        initializeRecenterButton()
        setMode(savedInstanceState)
        initPausedInfoBar()

        view!!.findViewById<View>(R.id.mapCloseButton).setOnClickListener { delegate?.onCloseMapPressed() }

        if (!showButtons) {
            view!!.findViewById<View>(R.id.mapCloseButton).visibility = View.INVISIBLE
            view!!.findViewById<View>(R.id.mapRecenterContainer).visibility = View.INVISIBLE
        }

        // Pads the backing below the status bar; without an attached activity the padding is 0.
        topPadding = if (activity != null) getStatusBarHeight(activity!!) else 0
    }

    private fun initializeRecenterButton() {
        view!!.findViewById<View>(R.id.mapRecenterButton).setOnClickListener { delegate?.onRecenterMapPressed() }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.tour_instructions_fragment, container, false)
    }

    override fun onPause() {
        super.onPause()

        EngineBus.get().unregister(this)
        appBus.unregister(this)
    }

    /**
     * Register first, then redraw from the current TourController state, since events posted while
     * paused were never delivered here.
     */
    override fun onResume() {
        super.onResume()

        EngineBus.get().register(this)
        appBus.register(this)

        updateWithRouteStep(TourController.currentRouteStep)

        updatePausedInfoBar()
    }

    /**
     * mapTop is the negated dimension; for example, a 40 px offset gives mapTop = -40, so map mode
     * shifts the panel up by 40 px while HUD mode leaves it at 0. Without saved state, HUD mode is
     * the default.
     */
    private fun setMode(savedInstanceState: Bundle?) {
        hudTop = 0f
        mapTop = -resources.getDimension(R.dimen.instructions_over_hud_y_offset)

        if (savedInstanceState != null) {
            if (savedInstanceState.getBoolean(HUD_MODE_KEY)) {
                setHud()
            } else {
                setMap()
            }
        } else {
            // Don't do anything fancy, just show the instructions.
            setHud()
        }

        updateRecenterButton()
        updateCloseButton()
    }

    /**
     * In HUD mode the close button is hidden by alpha and disabled rather than made GONE, so
     * animateUpdateCloseButton can later fade it back in.
     */
    private fun updateCloseButton() {
        if (isHudMode) {
            view!!.findViewById<View>(R.id.mapCloseButton).alpha = 0f
            view!!.findViewById<View>(R.id.mapCloseButton).isEnabled = false
        } else {
            view!!.findViewById<View>(R.id.mapCloseButton).alpha = 1f
            view!!.findViewById<View>(R.id.mapCloseButton).isEnabled = true
        }
    }

    /**
     * Applies the opaque map colors instantly; animateToMapMode ends at these same colors.
     */
    private fun setMap() {
        setTop(mapTop)
        view!!.findViewById<RelativeLayout>(R.id.backing).setBackgroundColor(WHITE_OPAQUE_BACKGROUND_COLOR)
        view!!.findViewById<TextView>(R.id.titleTextView).setTextColor(WHITE_OPAQUE_FOREGROUND_COLOR)
        view!!.findViewById<TextView>(R.id.instructionTextView).setTextColor(WHITE_OPAQUE_INSTRUCTION_TEXT_COLOR)
        view!!.findViewById<ImageView>(R.id.navIconView).setColorFilter(WHITE_OPAQUE_FOREGROUND_COLOR)
        view!!.findViewById<RelativeLayout>(R.id.pausedInfoBar).setBackgroundColor(Color.BLACK)

        isHudMode = false
    }

    /**
     * Applies the translucent HUD colors instantly; animateToHudMode ends at these same colors.
     */
    private fun setHud() {
        setTop(hudTop)
        view!!.findViewById<View>(R.id.backing).setBackgroundColor(TRANSLUCENT_BACKGROUND_COLOR)
        view!!.findViewById<TextView>(R.id.titleTextView).setTextColor(TRANSLUCENT_FOREGROUND_COLOR)
        view!!.findViewById<TextView>(R.id.instructionTextView).setTextColor(TRANSLUCENT_INSTRUCTION_TEXT_COLOR)
        view!!.findViewById<ImageView>(R.id.navIconView).setColorFilter(TRANSLUCENT_FOREGROUND_COLOR)
        view!!.findViewById<RelativeLayout>(R.id.pausedInfoBar).setBackgroundColor(Color.TRANSPARENT)

        isHudMode = true
    }

    /**
     * Without a scene both texts are cleared. Without a step or user position, the segment name
     * (or the scene name when there is no segment) is shown with no icon. Otherwise a title, a
     * subtitle and an icon are chosen by the branches below, and resource id 0 means no icon.
     */
    private fun updateWithRouteStep(routeStep: RouteStep?) {
        val scene = scene
        if (scene == null) {
            view!!.findViewById<TextView>(R.id.titleTextView).text = ""
            view!!.findViewById<TextView>(R.id.instructionTextView).text = ""
            return
        }

        val userPosition = TourController.userPosition

        val currentSegment = scene.currentSegment
        // The segment name is preferred over the scene name whenever a current segment exists.
        val sceneName = if (currentSegment == null) scene.name else currentSegment.name

        val title: String
        val subtitle: String
        val iconResource: Int
        if (routeStep != null && userPosition != null) {
            val distanceToNextTurn = userPosition.distanceFromPosition(routeStep.position)

            val rawTurnDirection = routeStep.turnDirection
            // A null turn direction becomes 0.0, which counts as a left turn with a turn angle of
            // 0.
            val turnDirection = rawTurnDirection ?: 0.0
            // Directions below 180 are left turns. The angle is measured back from 0 or from 360:
            // for example, 90 gives left with angle 90, and 300 gives right with angle 60.
            val isTurnLeft = turnDirection < 180

            val turnAngle = if (isTurnLeft) turnDirection else 360 - turnDirection

            // Branch order matters here. Being stationary or arrived beats a floor mismatch, a
            // floor mismatch beats a turn, and a turn beats the destination. A step with no floor
            // is on every floor, as in Route.
            if (TourController.isStationaryOrArrived()) {
                title = routeStep.name ?: sceneName
                subtitle = ""
                iconResource = 0
            } else if (routeStep.endsOnFloor != null && !Objects.equals(userPosition.floor, routeStep.endsOnFloor)) {
                title = ""
                subtitle = ""
                iconResource = 0
            } else if (turnAngle > Route.minimumTurnAngle) {
                // The distance is truncated before formatting, so for example 42.8 becomes 42.
                title = DistanceFormatter.format(distanceToNextTurn.toInt())

                val turnDirectionString: String
                if (isTurnLeft) {
                    iconResource = R.drawable.nav_turn_left
                    turnDirectionString = getString(R.string.instruction_turn_left)
                } else {
                    iconResource = R.drawable.nav_turn_right
                    turnDirectionString = getString(R.string.instruction_turn_right)
                }

                // instruction_format takes two arguments, the turn wording and then the step name.
                subtitle = String.format(getString(R.string.instruction_format), turnDirectionString, routeStep.name)
            } else if (routeStep.isDestination) {
                title = DistanceFormatter.format(distanceToNextTurn.toInt())
                iconResource = R.drawable.nav_destination
                subtitle = routeStep.name
            } else {
                title = routeStep.name ?: sceneName
                subtitle = ""
                iconResource = 0
            }
        } else {
            view!!.findViewById<TextView>(R.id.titleTextView).text = sceneName
            view!!.findViewById<TextView>(R.id.instructionTextView).text = ""
            view!!.findViewById<View>(R.id.navIconView).visibility = View.GONE
            return
        }

        view!!.findViewById<TextView>(R.id.titleTextView).text = title
        view!!.findViewById<TextView>(R.id.instructionTextView).text = subtitle
        // An empty subtitle collapses the instruction line instead of leaving a blank row.
        view!!.findViewById<View>(R.id.instructionTextView).visibility = if (subtitle.length != 0) View.VISIBLE else View.GONE

        if (iconResource != 0) {
            view!!.findViewById<ImageView>(R.id.navIconView).setImageResource(iconResource)
            view!!.findViewById<View>(R.id.navIconView).visibility = View.VISIBLE
        } else {
            // The drawable is cleared as well as hidden, so a stale arrow cannot reappear if the
            // icon is later made visible.
            view!!.findViewById<ImageView>(R.id.navIconView).setImageDrawable(null)
            view!!.findViewById<View>(R.id.navIconView).visibility = View.GONE
        }
    }

    /**
     * tourControllerDidChangeScene subscribes to the same event type, so each DidChangeSceneEvent
     * runs both handlers and updatePlaybackState runs twice.
     */
    @Subscribe
    fun onSceneDidChange(event: TourController.DidChangeSceneEvent) {
        updatePlaybackState()
    }

    @Subscribe
    fun onSceneDidChangePlaybackState(event: Scene.DidChangePlaybackStateEvent) {
        // Only the Playing state refreshes the instructions; every state updates the paused bar.
        if (event.playbackState === PlaybackState.Playing) {
            updateWithRouteStep(TourController.currentRouteStep)
        }

        transitionToPlaybackState(event.playbackState)

        updatePausedInfoBar()
    }

    @Subscribe
    fun tourControllerDidChangeSegmentWaitState(event: TourController.DidChangeSegmentWaitStateEvent) {
        updatePausedInfoBar()
    }

    @Subscribe
    fun syncServiceJointedPeerCountDidChange(event: SyncService.JoinedPeerCountDidChangeNotification) {
        updatePausedInfoBar()
    }

    private fun transitionToPlaybackState(playbackState: PlaybackState) {
        // Playing hides the paused bar (alpha 0), and any other state shows it (alpha 1).
        val targetAlpha = if (playbackState === PlaybackState.Playing) 0f else 1f

        if (view == null) {
            return
        }

        // Set the alpha directly the first time, animate afterwards.
        if (!playbackStateInitialized) {
            view!!.findViewById<View>(R.id.pausedInfoBar).alpha = targetAlpha
            playbackStateInitialized = true
            return
        }

        // pausedInfoBar's alpha is also animated by showOnSite, showWaitingForGroup and
        // showDownloadingGraphic, so whichever of these runs last decides what is on screen.
        view!!.findViewById<RelativeLayout>(R.id.pausedInfoBar).animate().alpha(targetAlpha)
    }

    /**
     * Does nothing when there is no scene.
     */
    private fun updatePlaybackState() {
        val scene = scene
        if (scene != null) {
            transitionToPlaybackState(scene!!.playbackState)
        }
    }

    /**
     * Uses the step from the event's route instead of TourController.currentRouteStep.
     */
    @Subscribe
    fun onSceneDidUpdateRoute(event: Scene.DidUpdateRouteEvent) {
        val route = event.route
        updateWithRouteStep(route.currentStep)

        updatePausedInfoBar()
    }

    /**
     * Starts with the directions button and the waiting message faded out, and the button disabled
     * so it cannot be tapped while invisible.
     */
    private fun initPausedInfoBar() {
        view!!.findViewById<View>(R.id.getDirectionsButtonContainer).alpha = 0f
        view!!.findViewById<View>(R.id.getDirectionsButton).isEnabled = false
        view!!.findViewById<View>(R.id.waitingMessageContainer).alpha = 0f

    }

    /**
     * Local wait shows the downloading message, Group wait shows the waiting-for-group message,
     * and any other value falls to showNotWaiting.
     */
    private fun updatePausedInfoBar() {
        when (TourController.segmentWaitState) {
            SegmentWaitState.Local -> showDownloadingGraphic()
            SegmentWaitState.Group -> showWaitingForGroup()
            else -> showNotWaiting()
        }
    }

    /**
     * The click listener captures the two positions passed in, and each call replaces it, so the
     * intent always uses the positions from the latest update.
     */
    private fun showDirectionsButton(userPosition: Position, nextManeuverPosition: Position) {
        view!!.findViewById<View>(R.id.getDirectionsButtonContainer).animate().alpha(1f)
        view!!.findViewById<View>(R.id.getDirectionsButton).setOnClickListener {
            val directionsIntent = getGoogleMapsDirectionsIntent(
                    userPosition.latitude, userPosition.longitude,
                    nextManeuverPosition.latitude, nextManeuverPosition.longitude)

            startActivity(directionsIntent)
        }
        view!!.findViewById<View>(R.id.getDirectionsButton).isEnabled = true

        view!!.findViewById<View>(R.id.waitingMessageContainer).animate().alpha(0f)
    }

    /**
     * Hides the directions button, the waiting message and the whole paused bar.
     */
    private fun showOnSite() {
        hideGetDirectionsButton()
        view!!.findViewById<View>(R.id.waitingMessageContainer).animate().alpha(0f)
        view!!.findViewById<View>(R.id.pausedInfoBar).animate().alpha(0f)
    }

    /**
     * Returns without changing anything if the scene, user position, route or current step is
     * missing.
     */
    private fun showNotWaiting() {
        val scene = TourController.scene ?: return

        // Only a Stopped scene can show the directions button; any other playback state hides the
        // bar through showOnSite.
        if (scene.playbackState === PlaybackState.Stopped) {
            val userPosition = TourController.userPosition ?: return
            val route = scene.route ?: return

            val currentStep = route.currentStep ?: return

            val syncService = SyncService.get()
            val isFollower = syncService.isFollower

            val arrivedAtManeuver = currentStep.isArrivedAtPosition(userPosition)
            val nextManeuverPosition = currentStep.position

            // A follower is offered directions even after arriving at the maneuver; a non-follower
            // who has arrived gets the on-site state instead.
            if (arrivedAtManeuver && !isFollower) {
                showOnSite()
            } else {
                showDirectionsButton(userPosition, nextManeuverPosition)
            }
        } else {
            showOnSite()
        }
    }

    /**
     * Differs from showDownloadingGraphic only in the message text.
     */
    private fun showWaitingForGroup() {
        hideGetDirectionsButton()
        view!!.findViewById<TextView>(R.id.waitingMessageText).text = resources.getString(R.string.waiting_for_group)
        view!!.findViewById<View>(R.id.waitingMessageContainer).animate().alpha(1f)
        view!!.findViewById<View>(R.id.pausedInfoBar).animate().alpha(1f)
    }

    private fun showDownloadingGraphic() {
        hideGetDirectionsButton()
        view!!.findViewById<TextView>(R.id.waitingMessageText).text = resources.getString(R.string.downloading)
        view!!.findViewById<View>(R.id.waitingMessageContainer).animate().alpha(1f)
        view!!.findViewById<View>(R.id.pausedInfoBar).animate().alpha(1f)
    }

    private fun hideGetDirectionsButton() {
        view!!.findViewById<View>(R.id.getDirectionsButtonContainer).animate().alpha(0f)
        view!!.findViewById<View>(R.id.getDirectionsButton).isEnabled = false
    }

    /**
     * Each position update recomputes the distance in the title and may toggle the directions
     * button.
     */
    @Subscribe
    fun onTourControllerDidUpdateUserPosition(event: TourController.DidUpdateUserPositionEvent) {
        updateWithRouteStep(TourController.currentRouteStep)

        updatePausedInfoBar()
    }

    @Subscribe
    fun tourControllerDidChangeScene(event: TourController.DidChangeSceneEvent) {
        updateWithRouteStep(TourController.currentRouteStep)

        updatePlaybackState()

        updatePausedInfoBar()
    }

    /**
     * Does nothing when there is no view.
     */
    private fun setTop(top: Float) {
        if (view != null) {
            view!!.translationY = top
        }
    }


    /**
     * View.animate() returns the same ViewPropertyAnimator each time, so these three calls set up
     * a single animation. The slide starts after 200 ms and lasts 500 ms, while the colors start
     * at once and take 300 ms.
     */
    fun animateToMapMode() {
        isHudMode = false
        if (view == null) {
            return
        }

        view!!.animate().translationY(mapTop).startDelay = ANIM_DELAY
        view!!.animate().setDuration(ANIM_DURATION + ANIM_DELAY)
        view!!.animate().start()

        animateColor(TRANSLUCENT_BACKGROUND_COLOR, WHITE_OPAQUE_BACKGROUND_COLOR,
                ColorUpdater { color -> view?.findViewById<View>(R.id.backing)?.setBackgroundColor(color) }, 0)
        animateColor(TRANSLUCENT_FOREGROUND_COLOR, WHITE_OPAQUE_FOREGROUND_COLOR,
                ColorUpdater { color -> view?.findViewById<TextView>(R.id.titleTextView)?.setTextColor(color) }, 0)
        animateColor(TRANSLUCENT_INSTRUCTION_TEXT_COLOR, WHITE_OPAQUE_INSTRUCTION_TEXT_COLOR,
                ColorUpdater { color -> view?.findViewById<TextView>(R.id.instructionTextView)?.setTextColor(color) }, 0)
        animateColor(TRANSLUCENT_FOREGROUND_COLOR, WHITE_OPAQUE_FOREGROUND_COLOR,
                ColorUpdater { color -> view?.findViewById<ImageView>(R.id.navIconView)?.setColorFilter(color) }, 0)
        animateColor(Color.TRANSPARENT, Color.BLACK,
                ColorUpdater { color -> view?.findViewById<RelativeLayout>(R.id.pausedInfoBar)?.setBackgroundColor(color) }, 0)

        animateUpdateRecenterButton()
        animateUpdateCloseButton()
    }

    /**
     * The slide starts at once and takes 300 ms. Each color waits 450 ms and then runs for 300 +
     * 450 = 750 ms, so the colors settle about 1200 ms after the call.
     */
    fun animateToHudMode() {
        isHudMode = true
        if (view == null) {
            return
        }

        view!!.animate().translationY(hudTop).duration = ANIM_DURATION

        animateColor(WHITE_OPAQUE_BACKGROUND_COLOR, TRANSLUCENT_BACKGROUND_COLOR,
                ColorUpdater { color -> view?.findViewById<View>(R.id.backing)?.setBackgroundColor(color) }, ANIM_LONG_DELAY)
        animateColor(WHITE_OPAQUE_FOREGROUND_COLOR, TRANSLUCENT_FOREGROUND_COLOR,
                ColorUpdater { color -> view?.findViewById<TextView>(R.id.titleTextView)?.setTextColor(color) }, ANIM_LONG_DELAY)
        animateColor(WHITE_OPAQUE_INSTRUCTION_TEXT_COLOR, TRANSLUCENT_INSTRUCTION_TEXT_COLOR,
                ColorUpdater { color -> view?.findViewById<TextView>(R.id.instructionTextView)?.setTextColor(color) }, ANIM_LONG_DELAY)
        animateColor(WHITE_OPAQUE_FOREGROUND_COLOR, TRANSLUCENT_FOREGROUND_COLOR,
                ColorUpdater { color -> view?.findViewById<ImageView>(R.id.navIconView)?.setColorFilter(color) }, ANIM_LONG_DELAY)
        animateColor(Color.BLACK, Color.TRANSPARENT,
                ColorUpdater { color -> view?.findViewById<RelativeLayout>(R.id.pausedInfoBar)?.setBackgroundColor(color) }, ANIM_LONG_DELAY)

        animateUpdateRecenterButton()
        animateUpdateCloseButton()
    }

    /**
     * Read back by setMode, so a recreated fragment restores the mode it was heading toward.
     */
    public override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)

        outState.putBoolean(HUD_MODE_KEY, isHudMode)
    }

    /**
     * The recenter control is hidden in HUD mode and also when the map is already centered. Hidden
     * means alpha 0 at half scale, so the animated version can grow it back to full size.
     */
    private fun updateRecenterButton() {
        if (view!!.findViewById<View>(R.id.mapRecenterContainer) == null) {
            return
        }

        if (isHudMode || isMapCentered) {
            view!!.findViewById<View>(R.id.mapRecenterContainer).alpha = 0f
            view!!.findViewById<View>(R.id.mapRecenterContainer).scaleX = RECENTER_BUTTON_HIDE_SCALE
            view!!.findViewById<View>(R.id.mapRecenterContainer).scaleY = RECENTER_BUTTON_HIDE_SCALE
        } else {
            view!!.findViewById<View>(R.id.mapRecenterContainer).alpha = 1f
            view!!.findViewById<View>(R.id.mapRecenterContainer).scaleX = 1f
            view!!.findViewById<View>(R.id.mapRecenterContainer).scaleY = 1f
        }
    }

    /**
     * Animated counterpart of updateRecenterButton with the same rule; it returns if the container
     * is missing from the layout.
     */
    private fun animateUpdateRecenterButton() {
        val recenterContainer = view!!.findViewById<View>(R.id.mapRecenterContainer) ?: return

        if (isHudMode || isMapCentered) {
            recenterContainer.animate().alpha(0f)
            recenterContainer.animate().scaleX(RECENTER_BUTTON_HIDE_SCALE)
            recenterContainer.animate().scaleY(RECENTER_BUTTON_HIDE_SCALE)
        } else {
            recenterContainer.animate().alpha(1f)
            recenterContainer.animate().scaleX(1f)
            recenterContainer.animate().scaleY(1f)
        }
    }

    private fun animateUpdateCloseButton() {
        if (isHudMode) {
            view!!.findViewById<View>(R.id.mapCloseButton).animate().alpha(0f)
            view!!.findViewById<View>(R.id.mapCloseButton).isEnabled = false
        } else {
            view!!.findViewById<View>(R.id.mapCloseButton).animate().alpha(1f)
            view!!.findViewById<View>(R.id.mapCloseButton).isEnabled = true
        }
    }

    /**
     * Called by the host when centering changes; it animates the recenter control at once, so a
     * view must exist.
     */
    fun setIsMapCentered(isMapCentered: Boolean) {
        this.isMapCentered = isMapCentered
        animateUpdateRecenterButton()
    }


    companion object {
        private val TRANSLUCENT_FOREGROUND_COLOR = 0xFFFFFFFF.toInt()
        /**
         * 255 × 0.7 = 178.5, which truncates to an alpha of 178.
         */
        private val TRANSLUCENT_INSTRUCTION_TEXT_COLOR = Color.argb((255.times(0.7f)).toInt(), 255, 255, 255)
        private val TRANSLUCENT_BACKGROUND_COLOR = Color.TRANSPARENT
        private val WHITE_OPAQUE_FOREGROUND_COLOR = Color.parseColor("#4B5966")
        private val WHITE_OPAQUE_INSTRUCTION_TEXT_COLOR = Color.parseColor("#4B5966")
        private val WHITE_OPAQUE_BACKGROUND_COLOR = 0xFFFFFFFF.toInt()

        private val RECENTER_BUTTON_HIDE_SCALE = 0.5f

        /**
         * Stores showButtons in the arguments, so the setting survives fragment recreation.
         */
        fun newInstance(showButtons: Boolean): TourInstructionsFragment {
            val fragment = TourInstructionsFragment()
            val args = Bundle()
            args.putBoolean(SHOW_BUTTONS_KEY, showButtons)
            fragment.arguments = args
            return fragment
        }

        private val SHOW_BUTTONS_KEY = "show_buttons"

        private val HUD_MODE_KEY = "is_hud_mode"

        private val ANIM_DURATION = 300L
        private val ANIM_DELAY = 200L
        private val ANIM_LONG_DELAY = 450L

        /**
         * ArgbEvaluator interpolates each ARGB channel separately. The duration includes the
         * delay, so a longer delay also stretches the fade itself.
         */
        private fun animateColor(fromColor: Int, toColor: Int, updater: ColorUpdater, delayStart: Long) {
            val animator = ValueAnimator.ofObject(ArgbEvaluator(), fromColor, toColor)
            animator.duration = ANIM_DURATION + delayStart
            animator.addUpdateListener { animation -> updater.update(animation.animatedValue as Int) }
            animator.startDelay = delayStart
            animator.start()
        }
    }

    /**
     * A fun interface, so the call sites can pass the per-view color setters as lambdas.
     */
    private fun interface ColorUpdater {
        fun update(color: Int)
    }

    /**
     * Delivered only between onResume and onPause. The bytes-per-second value is turned into text
     * by DownloadSpeedFormatter.
     */
    @Subscribe
    fun onDownloadSpeedChange(event: DownloadManager.Event.ChangeBytesPerSecond) {
        val bytesPerSecond = event.bytesPerSecond
        val view = view!!.findViewById<TextView>(R.id.downloadSpeedText)

        view.text = DownloadSpeedFormatter.formatBytes(bytesPerSecond)
    }
}
