/*
 * Holds no data and only resolves its view type by passing itself to the types factory's spacer
 * overload.
 */
package com.belvevan.detour.activities.tourplayer.viewmodel

import com.belvevan.detour.activities.tourplayer.TourPlayerTypesFactory
import com.belvevan.detour.ui.viewmodel.ViewModel

class SpacerViewModel : ViewModel<TourPlayerTypesFactory>() {
    override fun viewType(typesFactory: TourPlayerTypesFactory): Int {
        return typesFactory.viewType(this)
    }

}
