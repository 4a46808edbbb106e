package com.belvevan.detour.extensions

import com.belvevan.engine.Scene
import java.util.Date

/**
 * This is a cache for the progress of a scene. Progress is calculated as a range from 0 to 1, based
 * on the remaining playback duration of the scene relative to its total estimated duration.
 */
object SceneProgressCache {

    /** A string uniquely identifying the scene that created this cache entry. */
    var identifier: String = ""
        private set

    /** The progress, as a number from 0 to 1. */
    var progress: Float = 0f
        private set

    /** The date when this value was cached, used for expiring. */
    var lastUpdate: Date = Date(0)
        /**
         * Starting at the epoch makes the first check find the entry expired.
         */
        private set

    /** The number of seconds before this cache entry expires. **/
    val expiresInSeconds: Double = 5.0

    /** Returns true if this cache is valid for the given scene. */
    fun isValidFor(scene: Scene) = scene.identifier == identifier && Date().timeIntervalSince(lastUpdate) < expiresInSeconds

    /** Updates the cache with the scene identifier, new progress, and date of now. */
    fun update(scene: Scene, progress: Float) {
        // Only one entry is held, so updating for another scene replaces it and alternating scenes
        // recompute each time.
        identifier = scene.identifier
        this.progress = progress
        lastUpdate = Date()
    }
}
