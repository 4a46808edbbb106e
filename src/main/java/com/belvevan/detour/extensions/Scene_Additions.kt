/*
 * Computes a scene's playback progress from 0 to 1 as elapsed time over estimated total duration,
 * reusing the shared cache for the same scene within its expiry window.
 */
package com.belvevan.detour.extensions

import com.belvevan.engine.Scene
import kotlin.math.max

fun Scene.currentProgress(): Float
{
    if (SceneProgressCache.isValidFor(scene = this))
        return SceneProgressCache.progress

    val estimatedTimeRemaining = this.estimatedTimeRemaining()
    val progress: Float = if (estimatedTimeRemaining == 0.0)
        1f
    else {
        val totalDuration = this.estimatedDuration()
        val elapsedDuration = max(totalDuration - estimatedTimeRemaining, 0.0)
        // With a total of 600 and 150 remaining, this gives 450/600 = 0.75. Zero remaining counts
        // as finished (1), and a nonpositive total yields 0.
        if (totalDuration > 0) (elapsedDuration / totalDuration).toFloat() else 0f
    }

    SceneProgressCache.update(scene = this, progress = progress)
    return progress
}
