/*
 * Runs a foreground media service that mirrors engine scene playback into a MediaSessionCompat, a
 * media-style notification and system audio focus. Scene and now-playing events arrive through
 * @Subscribe handlers, which are registered on both buses in onCreate and removed in onDestroy.
 * Playback-state events set the session state, request or abandon focus, and start, refresh or
 * drop foreground status. Media buttons, session callbacks and notification actions all end as
 * TourController calls. The session callbacks and content intent are set only in
 * configureMediaSession, which clients reach through EngineBinder.
 */
package com.belvevan.detour.service

import android.app.Notification
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.media.AudioAttributes
import android.media.AudioFocusRequest
import android.media.AudioManager
import android.os.Binder
import android.os.Build
import android.os.Bundle
import android.os.IBinder
import android.support.v4.app.NotificationCompat
import android.support.v4.content.res.ResourcesCompat
import android.support.v4.media.MediaBrowserCompat
import android.support.v4.media.MediaBrowserServiceCompat
import android.support.v4.media.MediaDescriptionCompat
import android.support.v4.media.MediaMetadataCompat
import android.support.v4.media.app.NotificationCompat.MediaStyle
import android.support.v4.media.session.MediaButtonReceiver
import android.support.v4.media.session.MediaSessionCompat
import android.support.v4.media.session.PlaybackStateCompat

import com.belvevan.audio.Mixer
import com.belvevan.detour.R
import com.belvevan.detour.core.AppBus
import com.belvevan.detour.utils.Constants
import com.belvevan.engine.EngineBus
import com.belvevan.engine.PlaybackState
import com.belvevan.engine.Scene
import com.squareup.otto.Subscribe

import java.lang.ref.WeakReference

class EngineService : MediaBrowserServiceCompat() {

    companion object {

        private const val TAG = "EngineService"

        /**
         * The same id is used by startForeground and notify, so each update replaces the one
         * notification.
         */
        private const val NOTIFICATION_ID = 21

        fun getIntent(context: Context) = Intent(context, EngineService::class.java)

    }

    /**
     * Holds the service weakly, so a client keeping the binder does not hold a strong reference to
     * the service.
     */
    data class EngineBinder(val serviceReference: WeakReference<EngineService>) : Binder()

    /**
     * Created on first access, once the service context exists.
     */
    private val mediaSession by lazy { MediaSessionCompat(this, TAG) }
    private val audioFocusChangeListener = AudioFocusChangeListener()

    /**
     * Looked up again on each access rather than cached.
     */
    private val notificationManager: NotificationManager
        get() = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

    private val audioManager: AudioManager
        get() = getSystemService(Context.AUDIO_SERVICE) as AudioManager

    /**
     * Set only when this service paused playback because focus was lost or refused. A later
     * AUDIOFOCUS_GAIN resumes playback only while this is true.
     */
    private var isScenePausedDuringAudioInterruption = false
    /**
     * Typed Any? so the field's type does not name AudioFocusRequest, which exists only from API
     * 26. It is set only in the O branch of requestFocus and read back with a safe cast.
     */
    private var audioFocusRequest: Any? = null

    private val binder = EngineBinder(WeakReference(this))

    override fun onCreate() {
        super.onCreate()
        AppBus.get().register(this)
        EngineBus.get().register(this)
        Mixer.create(this)
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        // Media-button intents built by the notification actions arrive here and are dispatched to
        // the session callback.
        MediaButtonReceiver.handleIntent(mediaSession, intent)
        startForeground(NOTIFICATION_ID, notification)
        // Sticky, so the system may recreate the service after killing it.
        return START_STICKY
    }

    override fun onBind(intent: Intent?): IBinder? {
        return binder
    }

    /**
     * Removes the notification, then unregisters from both buses before the session is released,
     * so no later event touches a released session.
     */
    override fun onDestroy() {
        stopForeground(true)
        AppBus.get().unregister(this)
        EngineBus.get().unregister(this)
        abandonFocus()
        Mixer.destroy()
        mediaSession.release()
        super.onDestroy()
    }

    fun configureMediaSession(pendingIntent: PendingIntent) {
        mediaSession.setFlags(MediaSessionCompat.FLAG_HANDLES_MEDIA_BUTTONS or MediaSessionCompat.FLAG_HANDLES_TRANSPORT_CONTROLS)
        mediaSession.setCallback(object : MediaSessionCompat.Callback() {
            override fun onPlay() {
                TourController.handleRemoteControlEvent(TourController.RemoteControlEvent.Play)
            }

            override fun onPause() {
                TourController.handleRemoteControlEvent(TourController.RemoteControlEvent.Pause)
            }

            override fun onSkipToPrevious() {
                TourController.handleRemoteControlEvent(TourController.RemoteControlEvent.PreviousTrack)
            }

            override fun onRewind() {
                TourController.handleRemoteControlEvent(TourController.RemoteControlEvent.Rewind)
            }

            override fun onSkipToNext() {
                TourController.handleRemoteControlEvent(TourController.RemoteControlEvent.NextTrack)
            }

            override fun onFastForward() {
                TourController.handleRemoteControlEvent(TourController.RemoteControlEvent.FastForward)
            }
        })
        mediaSession.setSessionActivity(pendingIntent)
    }

    /**
     * Returning null refuses media browser connections, and onLoadChildren always answers with an
     * empty list.
     */
    override fun onGetRoot(clientPackageName: String, clientUid: Int, rootHints: Bundle?): BrowserRoot? {
        return null
    }

    override fun onLoadChildren(parentId: String, result: Result<MutableList<MediaBrowserCompat.MediaItem>>) {
        result.sendResult(arrayListOf())
    }

    /**
     * Returns true only for AUDIOFOCUS_REQUEST_GRANTED. Delayed gain is accepted on O and later,
     * so a delayed result counts as false here; the caller then pauses, and the later
     * AUDIOFOCUS_GAIN resumes playback.
     */
    private fun requestFocus(): Boolean {
        val result = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val attributes = AudioAttributes.Builder()
                    .setUsage(AudioAttributes.USAGE_MEDIA)
                    .setContentType(AudioAttributes.CONTENT_TYPE_SPEECH)
                    .build()
            // setWillPauseWhenDucked makes duck events reach the listener, which pauses, rather
            // than letting the system lower the volume.
            val audioFocusRequest = AudioFocusRequest.Builder(AudioManager.AUDIOFOCUS_GAIN)
                    .setAudioAttributes(attributes)
                    .setAcceptsDelayedFocusGain(true)
                    .setWillPauseWhenDucked(true)
                    .setOnAudioFocusChangeListener(audioFocusChangeListener)
                    .build()

            // Kept so abandonFocus can pass back the same request object.
            this.audioFocusRequest = audioFocusRequest
            audioManager.requestAudioFocus(audioFocusRequest)
        } else {
            audioManager.requestAudioFocus(
                    audioFocusChangeListener,
                    AudioManager.STREAM_MUSIC,
                    AudioManager.AUDIOFOCUS_GAIN
            )
        }

        return result == AudioManager.AUDIOFOCUS_REQUEST_GRANTED
    }

    private fun abandonFocus() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // If focus was never requested there is nothing to abandon.
            val audioFocusRequest = audioFocusRequest as? AudioFocusRequest ?: return
            audioManager.abandonAudioFocusRequest(audioFocusRequest)
        } else {
            audioManager.abandonAudioFocus(audioFocusChangeListener)
        }
    }

    @Subscribe
    fun onSceneDidChangePlaybackState(event: Scene.DidChangePlaybackStateEvent) {
        when (event.playbackState) {
            // A null state is ignored.
            null -> {
            }

            PlaybackState.Playing -> {
                mediaSession.isActive = true

                val stateBuilder = PlaybackStateCompat.Builder()
                        .setState(PlaybackStateCompat.STATE_PLAYING, PlaybackStateCompat.PLAYBACK_POSITION_UNKNOWN, 1.0f)
                        .setActions(PlaybackStateCompat.ACTION_PAUSE or PlaybackStateCompat.ACTION_REWIND or PlaybackStateCompat.ACTION_FAST_FORWARD)
                mediaSession.setPlaybackState(stateBuilder.build())

                // If focus is refused, the scene is paused at once and the flag is set, so a later
                // focus gain restarts it.
                if (!requestFocus()) {
                    TourController.pause()
                    isScenePausedDuringAudioInterruption = true
                }
                // Promotes the service to the foreground again, since Stopped calls
                // stopForeground(false).
                startForeground(NOTIFICATION_ID, notification)
            }

            PlaybackState.Paused -> {
                val stateBuilder = PlaybackStateCompat.Builder()
                        .setState(PlaybackStateCompat.STATE_PAUSED, PlaybackStateCompat.PLAYBACK_POSITION_UNKNOWN, 1.0f)
                        .setActions(PlaybackStateCompat.ACTION_REWIND or PlaybackStateCompat.ACTION_FAST_FORWARD or PlaybackStateCompat.ACTION_PLAY)
                // The notification reads its play or pause button from TourController.scene rather
                // than from the session, so refreshing it before setPlaybackState is harmless.
                updateNotification()
                mediaSession.setPlaybackState(stateBuilder.build())
            }

            PlaybackState.Stopped -> {
                mediaSession.isActive = false
                abandonFocus()
                // Passing false leaves the notification visible, and it can be swiped away once
                // the service is no longer in the foreground.
                stopForeground(false)
                updateNotification()
            }
        }
    }

    @Subscribe
    fun onDidChangeNowPlayingScreenInfo(event: TourController.DidChangeNowPlayingInfo) {
        // Only non-null fields are put. notificationBuilder later reads them back through the
        // controller's metadata description.
        val metaData = MediaMetadataCompat.Builder()
        event.title?.let {
            metaData.putString(MediaMetadataCompat.METADATA_KEY_DISPLAY_TITLE, it)
        }
        event.subtitle?.let {
            metaData.putString(MediaMetadataCompat.METADATA_KEY_DISPLAY_SUBTITLE, it)
        }
        event.image?.let {
            metaData.putBitmap(MediaMetadataCompat.METADATA_KEY_DISPLAY_ICON, it)
        }
        mediaSession.setMetadata(metaData.build())
        updateNotification()
    }

    private val notification: Notification
        get() {
            val notificationBuilder = notificationBuilder
            val mediaStyle = mediaStyle
            // The style is attached before the compact-view indices are set. It is the same
            // object, so the indices still apply at build().
            notificationBuilder.setStyle(mediaStyle)
            val playbackState = TourController.scene?.playbackState ?: return notificationBuilder.build()

            notificationBuilder.addAction(rewindAction())

            when (playbackState) {
                PlaybackState.Playing -> notificationBuilder.addAction(pauseAction())
                // Paused and Stopped both offer Play.
                PlaybackState.Paused, PlaybackState.Stopped -> notificationBuilder.addAction(playAction())
            }

            notificationBuilder.addAction(fastForwardAction())

            mediaStyle.setShowActionsInCompactView(0, 1, 2)
            return notificationBuilder.build()
        }

    private val mediaStyle: MediaStyle
        get() {
            val mediaStyle = MediaStyle()
            // The cancel button sends ACTION_STOP as a media-button intent.
            mediaStyle.setMediaSession(mediaSession.sessionToken)
                    .setShowCancelButton(true)
                    .setCancelButtonIntent(MediaButtonReceiver.buildMediaButtonPendingIntent(this, PlaybackStateCompat.ACTION_STOP))
            return mediaStyle
        }

    private val notificationBuilder: NotificationCompat.Builder
        get() {
            // Both values are null until the session has metadata or a session activity, which
            // leaves the title, texts, icon and content intent unset.
            val mediaDescription: MediaDescriptionCompat? = mediaSession.controller?.metadata?.description
            val contentIntent: PendingIntent? = mediaSession.controller?.sessionActivity

            val notificationBuilder = NotificationCompat.Builder(this, Constants.MEDIA_CHANNEL)
            notificationBuilder.setContentTitle(mediaDescription?.title)
                    .setShowWhen(false)
                    .setColor(ResourcesCompat.getColor(resources, R.color.DetourGreen, theme))
                    .setColorized(false)
                    .setContentText(mediaDescription?.subtitle)
                    .setSubText(mediaDescription?.description)
                    .setLargeIcon(mediaDescription?.iconBitmap)
                    .setContentIntent(contentIntent)
                    .setDeleteIntent(MediaButtonReceiver.buildMediaButtonPendingIntent(this, PlaybackStateCompat.ACTION_STOP))
                    .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
                    .setSmallIcon(R.drawable.ic_stat_notify)
            return notificationBuilder
        }

    /**
     * Each action wraps a media-button PendingIntent. Pressing it delivers an intent to
     * onStartCommand, where handleIntent routes it to the session callback and on to
     * TourController.
     */
    private fun playAction(): NotificationCompat.Action {
        return NotificationCompat.Action(
                R.drawable.transport_play,
                getString(R.string.hud_play),
                MediaButtonReceiver.buildMediaButtonPendingIntent(this, PlaybackStateCompat.ACTION_PLAY)
        )
    }

    private fun pauseAction(): NotificationCompat.Action {
        return NotificationCompat.Action(
                R.drawable.transport_pause,
                getString(R.string.hud_pause),
                MediaButtonReceiver.buildMediaButtonPendingIntent(this, PlaybackStateCompat.ACTION_PAUSE)
        )
    }

    private fun fastForwardAction(): NotificationCompat.Action {
        return NotificationCompat.Action(
                R.drawable.transport_ff,
                getString(R.string.hud_forward),
                MediaButtonReceiver.buildMediaButtonPendingIntent(this, PlaybackStateCompat.ACTION_FAST_FORWARD)
        )
    }

    private fun rewindAction(): NotificationCompat.Action {
        return NotificationCompat.Action(
                R.drawable.transport_rw,
                getString(R.string.hud_rewind),
                MediaButtonReceiver.buildMediaButtonPendingIntent(this, PlaybackStateCompat.ACTION_REWIND)
        )
    }

    /**
     * Reposts under NOTIFICATION_ID, replacing the current notification, including the foreground
     * one.
     */
    private fun updateNotification() {
        notificationManager.notify(NOTIFICATION_ID, notification)
    }

    /**
     * An inner class, so it can read and write isScenePausedDuringAudioInterruption.
     */
    private inner class AudioFocusChangeListener : AudioManager.OnAudioFocusChangeListener {

        override fun onAudioFocusChange(focusChange: Int) {
            when (focusChange) {
                AudioManager.AUDIOFOCUS_GAIN -> {
                    // Playback resumes only if this service caused the pause, never after a pause
                    // made by the user.
                    if (isScenePausedDuringAudioInterruption) {
                        TourController.play()
                        isScenePausedDuringAudioInterruption = false
                    }
                }

                // Every kind of loss is handled the same way: pause if playing, and remember the
                // pause.
                AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK,
                AudioManager.AUDIOFOCUS_LOSS_TRANSIENT,
                AudioManager.AUDIOFOCUS_LOSS -> {
                    val scene = TourController.scene
                    if (scene?.playbackState == PlaybackState.Playing) {
                        TourController.pause()
                        isScenePausedDuringAudioInterruption = true
                    } else {
                        // Clearing the flag means that if the user had already paused, a later
                        // gain will not start playback.
                        isScenePausedDuringAudioInterruption = false
                    }
                }

                else -> {
                }
            }
        }

    }

}
