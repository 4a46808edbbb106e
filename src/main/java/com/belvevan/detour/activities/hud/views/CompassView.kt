/*
 * Draws a compass overlay. Its bezel turns with the device heading, and its arrow and tick marks
 * point toward the next route step. Compass events store the heading, counter-rotate the bezel and
 * call updateArrow. That method reads positions from TourController and either fades the whole
 * view out or rotates and recolors the arrow. Playback-state events switch between the Default and
 * Ghost styles, which sets the bezel alpha, and that alpha in turn tints the arrow. No events
 * arrive until initialize registers with both buses, and uninitialize undoes that registration.
 */
package com.belvevan.detour.activities.hud.views

import android.animation.ArgbEvaluator
import android.content.Context
import android.graphics.Color
import android.support.annotation.ColorInt
import android.support.percent.PercentRelativeLayout
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.Surface
import android.widget.ImageView
import com.belvevan.detour.R
import com.belvevan.detour.activities.views.CompassTickMarksView
import com.belvevan.detour.core.AppBus
import com.belvevan.detour.core.Compass
import com.belvevan.detour.service.TourController
import com.belvevan.engine.EngineBus
import com.belvevan.engine.PlaybackState
import com.belvevan.engine.Scene
import com.belvevan.engine.extensions.PositionMeasuring
import com.belvevan.engine.geometry.Position
import com.belvevan.engine.routing.RouteStep
import com.squareup.otto.Subscribe
import kotlinx.android.synthetic.main.view_compass.view.*

class CompassView : PercentRelativeLayout {

    // Latest compass azimuth. updateArrow subtracts it from the bearing to the next step to get an
    // angle relative to the device.
    private var headingDegrees: Double = 0.toDouble()

    private val colorLerper: ArgbEvaluator = ArgbEvaluator()

    // The property initializer assigns the backing field without running this setter. The first
    // explicit assignment sets the bezel alpha at once, and later ones animate it. An animation
    // starts even when the new value equals the old one.
    private var style: CompassStyle = CompassView.CompassStyle.Ghost
        set(value) {
            if (styleInitialized) {
                bezelView.animate().alpha(value.bezelAlpha)
            } else {
                bezelView.alpha = value.bezelAlpha
            }

            styleInitialized = true

            field = value
        }
    private var styleInitialized: Boolean = false
    // Last alpha requested for the whole view, so setTargetAlpha starts an animation only when the
    // target changes. It starts at 0 to match the alpha set in setUpChildren.
    private var targetAlpha: Float = 0f

    constructor(context: Context) : super(context) {
        setUpChildren(context)
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        setUpChildren(context)
    }

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        setUpChildren(context)
    }

    private fun getCompassStyle(playbackState: PlaybackState): CompassStyle {
        if (playbackState == PlaybackState.Playing) {
            return CompassView.CompassStyle.Default
        }
        return CompassView.CompassStyle.Ghost
    }

    private fun setUpChildren(context: Context) {
        val inflater = LayoutInflater.from(context)
        inflater.inflate(R.layout.view_compass, this, true)

        // The view starts invisible and appears only once updateArrow requests alpha 1.
        alpha = 0f
    }

    // Call before expecting updates, and pair it with uninitialize so both buses release this
    // view.
    fun initialize() {
        AppBus.get().register(this)
        EngineBus.get().register(this)
    }

    fun uninitialize() {
        AppBus.get().unregister(this)
        EngineBus.get().unregister(this)
    }

    private fun updateStyle() {
        // With no scene, the current style is kept.
        val scene = TourController.scene ?: return
        val style = getCompassStyle(scene.playbackState)
        this.style = style
    }

    companion object {

        /**
         * Added only to the arrow image's rotation; the tick marks are rotated without it.
         */
        private val ARROW_IMAGE_ANGLE_OFFSET = (-45).toFloat()
    }

    @Subscribe
    fun onCompassChanged(compass: Compass) {
        headingDegrees = compass.azimuth

        // Counter-rotates the bezel: a heading of 90 gives 270 before the display correction.
        bezelView.rotate(getRotation(360 - headingDegrees))

        updateArrow()
    }

    @Subscribe
    fun onSceneDidChangePlaybackState(event: Scene.DidChangePlaybackStateEvent) {
        updateStyle()
    }

    private fun rotateView(view: ImageView, degrees: Double) {
        view.rotation = getRotation(degrees.toFloat().toDouble()).toFloat()
    }

    // Subtracts the screen rotation, so 270 with ROTATION_90 gives 180. A null display, as when
    // the view is detached, counts as 0.
    private fun getRotation(degrees: Double): Double {
        val rotation = when (display?.rotation) {
            Surface.ROTATION_90 -> 90
            Surface.ROTATION_180 -> 180
            Surface.ROTATION_270 -> 270
            else -> 0
        }

        return degrees - rotation
    }

    private fun setTargetAlpha(value: Float) {
        if (value != targetAlpha) {
            this.animate().alpha(value).start()
            this.targetAlpha = value
        }
    }

    private fun updateArrow() {
        // Without a user position, the view keeps its current alpha and arrow.
        val userPosition: Position = TourController.userPosition ?: return
        val nextRouteStep: RouteStep? = TourController.currentRouteStep
        if (nextRouteStep == null) {
            setTargetAlpha(0f)
            return
        }
        val nextRouteStepPosition: Position = nextRouteStep.position

        if (TourController.isStationaryOrArrived()) {
            setTargetAlpha(0f)
            return
        }

        val toPoint = PositionMeasuring.directionToPosition(userPosition, nextRouteStepPosition)

        // Not normalized: a bearing of 30 with a heading of 350 gives -320, which the folding
        // below handles.
        val angle = toPoint - headingDegrees

        updateDestinationAngle(angle)
        setTargetAlpha(1f)
    }

    private fun updateDestinationAngle(angle: Double) {
        val compassArrow = findViewById(R.id.compass_arrow) as ImageView
        rotateView(compassArrow, angle + CompassView.ARROW_IMAGE_ANGLE_OFFSET)

        val compassTicks = findViewById(R.id.compass_ticks) as CompassTickMarksView
        compassTicks.rotate(getRotation(angle))

        val ghostForwardColor = CompassView.CompassStyle.Ghost.arrowForwardColor
        val defaultForwardColor = CompassView.CompassStyle.Default.arrowForwardColor
        // The bezel alpha moves between 0 (Ghost) and 1 (Default), so the arrow colors blend
        // between the two styles while the bezel fades.
        val forwardColor = colorLerper.evaluate(bezelView.alpha, ghostForwardColor, defaultForwardColor)

        val ghostReverseColor = CompassView.CompassStyle.Ghost.arrowReverseColor
        val defaultReverseColor = CompassView.CompassStyle.Default.arrowReverseColor
        val reverseColor = colorLerper.evaluate(bezelView.alpha, ghostReverseColor, defaultReverseColor)

        // Fold the angle into [0, 180] so the arrow blends from the forward color to the reverse color
        var modAngle = if (angle >= 0) angle else 360 + angle
        modAngle = if (modAngle <= 180) modAngle else 360 - modAngle

        // Tracing -320: it becomes 40 and stays 40 after the fold, so percent is about 0.22, close
        // to the forward color. An angle of 180 gives 1, the full reverse color.
        val percent = Math.abs(modAngle) / 180

        val interpColor = colorLerper.evaluate(percent.toFloat(), forwardColor, reverseColor) as Int
        compassArrow.setColorFilter(interpColor)
    }

    // Default is chosen only while playing, Ghost otherwise. Ghost hides the bezel and tints the
    // arrow from white toward translucent white.
    enum class CompassStyle {
        Default,
        Ghost;

        val arrowForwardColor: Int
            @ColorInt get() {
                return when (this) {
                    Default -> Color.rgb(89, 219, 40)
                    Ghost -> Color.WHITE
                }
            }

        val arrowReverseColor: Int
            @ColorInt get() {
                return when (this) {
                    Default -> Color.rgb(245, 62, 62)
                    Ghost -> Color.argb(38, 255, 255, 255)
                }
            }

        val bezelAlpha: Float
            get() {
                return when (this) {
                    Default -> 1f
                    Ghost -> 0f
                }
            }
    }
}
