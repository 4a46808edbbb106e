/*
 * One SoundPool holds six clips, loaded when the player is built, behind one process-wide
 * instance. initialize must run before get, since the lateinit instance throws when read unset.
 * Each public method plays its own clip once.
 */
package com.belvevan.detour.core

import android.content.Context
import android.media.AudioAttributes
import android.media.SoundPool
import com.belvevan.detour.R

/**
 * The short sounds of the transport controls and of joining or leaving a group walk.
 */
class SoundEffectPlayer private constructor(context: Context) {
    /**
     * At most two clips sound at once; SoundPool stops a running stream to make room for a third.
     */
    private val soundPool = SoundPool.Builder()
        .setMaxStreams(2)
        .setAudioAttributes(AudioAttributes.Builder()
            .setUsage(AudioAttributes.USAGE_ASSISTANCE_SONIFICATION)
            .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
            .build())
        .build()

    /**
     * load returns a sound id at once and decodes in the background, so playing an id that has not
     * finished loading gives no sound.
     */
    private val playSound = soundPool.load(context, R.raw.sound_play, 1)
    private val pauseSound = soundPool.load(context, R.raw.sound_pause, 1)
    private val fastForwardSound = soundPool.load(context, R.raw.sound_fast_forward, 1)
    private val rewindSound = soundPool.load(context, R.raw.sound_rewind, 1)
    private val joinGroupSound = soundPool.load(context, R.raw.sound_join_group, 1)
    private val leaveGroupSound = soundPool.load(context, R.raw.sound_leave_group, 1)

    fun play() = play(playSound)

    fun pause() = play(pauseSound)

    fun fastForward() = play(fastForwardSound)

    fun rewind() = play(rewindSound)

    fun joinGroup() = play(joinGroupSound)

    fun leaveGroup() = play(leaveGroupSound)

    private fun play(soundId: Int) {
        // Full volume on both channels, priority 1, no loop and normal rate.
        soundPool.play(soundId, 1f, 1f, 1, 0, 1f)
    }

    companion object {
        private lateinit var instance: SoundEffectPlayer

        @JvmStatic
        fun initialize(context: Context) {
            // The application context keeps the player, which outlives any screen, from holding an
            // activity.
            instance = SoundEffectPlayer(context.applicationContext)
        }

        @JvmStatic
        fun get(): SoundEffectPlayer = instance
    }
}
