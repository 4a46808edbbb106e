/*
 * Carries a fragment and the fragment manager that hosts it for a nearby listings row, and gets
 * its view type by handing itself to the types factory.
 */
package com.belvevan.detour.activities.tourplayer.viewmodel

import android.support.v4.app.Fragment
import android.support.v4.app.FragmentManager

import com.belvevan.detour.activities.tourplayer.TourPlayerTypesFactory
import com.belvevan.detour.ui.viewmodel.ViewModel

class NearbyListingsContainerViewModel(val fragment: Fragment, val fragmentManager: FragmentManager) : ViewModel<TourPlayerTypesFactory>() {

    override fun viewType(typesFactory: TourPlayerTypesFactory): Int {
        return typesFactory.viewType(this)
    }
}
