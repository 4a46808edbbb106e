/*
 * Adapter for collection tours that forwards the host's resume, pause, low-memory and state-saving
 * calls to each holder in viewHolders, in iteration order.
 */
package com.belvevan.detour.activities.store

import android.os.Bundle

import com.belvevan.detour.ui.GenericAdapter

class CollectionToursAdapter(typesFactory: MarketDetailTypesFactory): GenericAdapter<MarketDetailTypesFactory>(typesFactory) {


    fun onResume() {
        for (holder in viewHolders) {
            holder.onResume()
        }
    }

    fun onPause() {
        for (holder in viewHolders) {
            holder.onPause()
        }
    }

    fun onLowMemory() {
        for (holder in viewHolders) {
            holder.onLowMemory()
        }
    }

    /**
     * Every holder writes into the same Bundle, so holders need distinct keys to avoid overwriting
     * one another.
     */
    fun onSaveInstanceState(outState: Bundle) {
        for (holder in viewHolders) {
            holder.onSaveInstanceState(outState)
        }
    }
}
