/*
 * Plays one audio preview at a time from a URI through a single MediaPlayer kept in this object,
 * pausing a playing tour scene once the preview actually starts. startAudio clears any current
 * preview, builds a new player and prepares it asynchronously; its prepared and completion
 * listeners act only while that player is still the current one. Start and stop are both posted as
 * PlayerEvent on AppBus and logged to EventService, each deferred to the main thread through the
 * shared handler.
 */
package com.belvevan.detour.activities.tourplayer

import android.media.AudioAttributes
import android.media.AudioManager
import android.media.MediaPlayer
import android.net.Uri
import android.os.Build
import android.os.Handler
import android.os.Looper
import com.belvevan.detour.core.AppBus
import com.belvevan.detour.service.EventService
import com.belvevan.detour.service.TourController
import com.belvevan.engine.PlaybackState
import org.json.JSONObject
import java.io.IOException

object AudioPreviewPlayer {

    /**
     * The private constructor leaves Started and Stopped as the only event kinds subscribers on
     * AppBus can receive from here.
     */
    abstract class PlayerEvent private constructor() {
        class Started(val url: Uri) : PlayerEvent()
        class Stopped(val url: Uri?) : PlayerEvent()
    }

    /**
     * Becomes true only when the prepared player starts, so stopping a preview that is still
     * preparing logs nothing and posts no Stopped event.
     */
    private var isPlaying: Boolean = false
    private var mediaPlayer: MediaPlayer? = null
    /**
     * Not cleared on stop or completion; isPlaying(url) stays correct because it also requires a
     * non-null mediaPlayer.
     */
    private var previewUri: Uri? = null
    private val handler = Handler(Looper.getMainLooper())

    /**
     *  The screen name from which to log playback events.
     */
    var screenName: String? = null

    fun startAudio(audioUrl: Uri) {
        // Stops and releases the previous player before replacing it. Its listeners then fail the
        // identity check below and can no longer start playback.
        stopAudio()
        val mediaPlayer = MediaPlayer()
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            val audioAttributes = AudioAttributes.Builder()
                    .setContentType(AudioAttributes.CONTENT_TYPE_SPEECH)
                    .setUsage(AudioAttributes.USAGE_MEDIA)
                    .setLegacyStreamType(AudioManager.STREAM_MUSIC)
                    .build()
            mediaPlayer.setAudioAttributes(audioAttributes)
        } else {
            @Suppress("DEPRECATION")
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC)
        }
        try {
            mediaPlayer.setDataSource(audioUrl.toString())
            mediaPlayer.prepareAsync()
            mediaPlayer.setOnPreparedListener {
                if (it == this.mediaPlayer) {
                    // Pausing here, rather than in startAudio, keeps the tour playing until the
                    // preview is ready and only if this player is still current.
                    if (TourController.scene?.playbackState == PlaybackState.Playing) {
                        TourController.pause()
                    }
                    it.start()
                    isPlaying = true
                    postNotification(PlayerEvent.Started(audioUrl))
                    logEvent("audio_preview_started")
                }
            }
            mediaPlayer.setOnCompletionListener {
                if (it == this.mediaPlayer) {
                    it.release()
                    this.mediaPlayer = null
                    isPlaying = false
                    postNotification(PlayerEvent.Stopped(audioUrl))
                    logEvent("audio_preview_completed")
                }
            }
            // Stored only after setDataSource and prepareAsync succeed; on IOException the player
            // is released and the field stays null, as stopAudio left it.
            this.mediaPlayer = mediaPlayer
            previewUri = audioUrl
        } catch (e: IOException) {
            e.printStackTrace()
            mediaPlayer.release()
        }
    }

    fun stopAudio() {
        mediaPlayer?.release()
        mediaPlayer = null
        if (isPlaying) {
            logEvent("audio_preview_stopped")
            postNotification(PlayerEvent.Stopped(previewUri))
            isPlaying = false
        }
    }

    /**
     * With a URL, true only if a player exists for that same URL; without one, true whenever any
     * player exists, including while it is still preparing.
     */
    fun isPlaying(audioPreviewURL: Uri? = null): Boolean =
        audioPreviewURL?.let { mediaPlayer != null && previewUri == audioPreviewURL } ?: let { mediaPlayer != null }

    private fun logEvent(event: String) {
        // Runs later on the main thread, with previewUri as it is at call time: a preview started
        // meanwhile does not take over the event of the one it replaced.
        val previewUri = previewUri
        handler.post {
            val payload = JSONObject()
            payload.putOpt("screen_name", screenName)
            payload.putOpt("audio_preview_url", previewUri)
            EventService.logEvent(event, payload)
        }
    }

    private fun postNotification(event: PlayerEvent) {
        handler.post {
            AppBus.get().post(event)
        }
    }
}
