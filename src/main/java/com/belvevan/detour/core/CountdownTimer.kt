/*
 * Invokes a completion callback when a duration in seconds runs out, using a one-shot
 * java.util.Timer for the callback and a Stopwatch to measure the time left.
 */
package com.belvevan.detour.core

import com.belvevan.engine.Stopwatch

import java.util.Timer
import java.util.TimerTask

class CountdownTimer(duration: Double, val completion: (() -> Unit)?) {
    private val duration: Double = Math.max(duration, 0.0)
    private var timer: Timer? = null
    private var stopwatch = Stopwatch()
    var expired: Boolean = (duration <= 0)
        private set

    val timeRemaining: Double
        get() {
            return duration - stopwatch.elapsedTime
        }

    fun start() {
        if(expired) {
            return
        }

        timer?.cancel()
        timer = Timer()
        // The delay is the time remaining in milliseconds; for example, 2.5 seconds with nothing
        // elapsed gives 2500.
        timer?.schedule(object: TimerTask() {
            override fun run() {
                this@CountdownTimer.timerFired()
            }
        }, (timeRemaining * 1000).toLong())
        stopwatch.start()
    }

    fun stop() {
        timer?.cancel()
        timer = null
        stopwatch.stop()
    }

    private fun timerFired() {
        expired = true
        // Runs on the Timer's background thread.
        completion?.invoke()
    }
}
