/*
 * Shows the current scene's image under a compass and dims an overlay view depending on whether
 * the scene is playing. In onResume it starts the compass, registers on both buses, then reads the
 * image and playback state directly from TourController.scene; onPause undoes the compass and both
 * registrations. Between those calls, bus events refresh the image or animate the overlay alpha.
 * The first playback state is set without animation, and every later one is animated.
 */
package com.belvevan.detour.activities.hud

import android.os.Bundle
import android.support.v4.app.Fragment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import com.belvevan.detour.R
import com.belvevan.detour.activities.hud.views.CompassView
import com.belvevan.detour.core.AppBus
import com.belvevan.detour.core.SettingsController
import com.belvevan.detour.download.SceneDownloadJob
import com.belvevan.detour.service.EventService
import com.belvevan.detour.service.TourController
import com.belvevan.engine.EngineBus
import com.belvevan.engine.PlaybackState
import com.belvevan.engine.Scene
import com.squareup.otto.Subscribe

class HUDFragment : Fragment() {

    /**
     * Becomes true after the first playback state is applied and is never reset here, so states
     * after a pause and resume or a scene change are animated.
     */
    private var playbackStateInitialized: Boolean = false

    companion object {
        fun newInstance() = HUDFragment()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.hud_fragment, container, false)
    }

    override fun onResume() {
        super.onResume()
        // view is non-null here because onCreateView always returns the inflated layout;
        // initialize here pairs with uninitialize in onPause.
        view!!.findViewById<CompassView>(R.id.compassView).initialize()

        // The @Subscribe handlers below are called only while registered, so events posted while
        // paused are missed, and the two direct refresh calls that follow make up for them.
        EngineBus.get().register(this)
        AppBus.get().register(this)

        updateImage()
        initPlaybackState()

        EventService.logEvent("hud_viewed")
    }

    override fun onPause() {
        super.onPause()
        view!!.findViewById<CompassView>(R.id.compassView).uninitialize()

        EngineBus.get().unregister(this)
        AppBus.get().unregister(this)
    }

    private fun updateImage() {
        getScene()?.let {
            // Fallback order is the scene's current image, then its default image, then the app's
            // default HUD background; without a scene, nothing is set.
            val drawable = it.currentImage ?: it.defaultImage ?: SettingsController.defaultHUDBackgroundImage(resources)
            view!!.findViewById<ImageView>(R.id.hud_image).setImageDrawable(drawable)
        }
    }

    private fun getScene(): Scene? {
        return  TourController.scene
    }

    private fun transitionToPlaybackState(playbackState: PlaybackState) {
        // The first state is applied immediately, later changes are animated
        if (!playbackStateInitialized) {
            view!!.findViewById<View>(R.id.imageOverlay).alpha = getImageOverlayAlpha(playbackState)
            playbackStateInitialized = true
        } else {
            view!!.findViewById<View>(R.id.imageOverlay).animate().alpha(getImageOverlayAlpha(playbackState))
        }
    }

    /**
     * Playing gives 0.5, so more of the image shows through; any other state gives 0.8.
     */
    private fun getImageOverlayAlpha(playbackState: PlaybackState): Float {
        return if (playbackState == PlaybackState.Playing) {
            0.5f
        } else {
            0.8f
        }
    }

    /**
     * Without a scene this does nothing, leaving the overlay and the first-state flag unchanged.
     */
    private fun initPlaybackState() {
        getScene()?.let {
            val playbackState = it.playbackState
            transitionToPlaybackState(playbackState)
        }

        // No default behavior
    }

    @Subscribe
    fun onSceneDidChangePlaybackState(event: Scene.DidChangePlaybackStateEvent) {
        val playbackState = event.playbackState
        transitionToPlaybackState(playbackState)
    }

    /**
     * A new scene reloads the image through the fallback order and re-applies its playback state,
     * animated because the flag is already set.
     */
    @Subscribe fun onSceneDidChange(event: TourController.DidChangeSceneEvent) {
        updateImage()
        initPlaybackState()
    }

    @Subscribe fun sceneDidChangeCurrentImage(event: Scene.DidChangeCurrentImageEvent) {
        // A null image in the event is ignored and the previous drawable stays, unlike
        // updateImage, which would fall back.
        val currentImage = event.currentImage ?: return
        view!!.findViewById<ImageView>(R.id.hud_image)?.setImageDrawable(currentImage)
    }

    /**
     * Each progress step re-runs the full fallback order against the scene's current values.
     */
    @Subscribe fun onDownloadProgressChanged(event: SceneDownloadJob.Event.DownloadProgressDidChange) {
        updateImage()
    }
}
