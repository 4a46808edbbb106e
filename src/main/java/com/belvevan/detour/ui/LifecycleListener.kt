package com.belvevan.detour.ui

import android.os.Bundle

/**
 * Simple interface to hook into lifecycle events
 */

interface LifecycleListener {
    /**
     * Every method has an empty default, so implementers override only the events they need.
     */
    fun onCreate(savedInstanceState: Bundle?) { }
    fun onPause() { }
    fun onResume() { }
    fun onDestroy() { }
    fun onLowMemory() { }
    fun onSaveInstanceState(outState: Bundle) { }
}
