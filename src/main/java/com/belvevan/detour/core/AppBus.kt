package com.belvevan.detour.core

import com.squareup.otto.Bus

/**
 * The app's event bus. Otto delivers on the main thread only.
 */
object AppBus {
    private val bus = Bus()

    @JvmStatic
    fun get(): Bus = bus
}
