package com.belvevan.detour.ui

import android.view.View
import com.belvevan.detour.ui.holder.BetterViewHolder

/**
 * Maps a view type (a layout resource id) to the holder for a view inflated from that layout.
 * Implementations also give each of their view models its view type.
 */
interface TypesFactory {
    fun holder(viewType: Int, view: View): BetterViewHolder<*>
}
