/*
 * Carries only a tint color, a packed color int as ColorInt marks it, for a sync row, and lets the
 * factory pick its view type.
 */
package com.belvevan.detour.activities.tourplayer.viewmodel

import android.support.annotation.ColorInt

import com.belvevan.detour.activities.tourplayer.TourPlayerTypesFactory
import com.belvevan.detour.ui.viewmodel.ViewModel

class TourSyncViewModel(@ColorInt val tintColor: Int) : ViewModel<TourPlayerTypesFactory>() {

    override fun viewType(typesFactory: TourPlayerTypesFactory): Int =
            typesFactory.viewType(this)
}
