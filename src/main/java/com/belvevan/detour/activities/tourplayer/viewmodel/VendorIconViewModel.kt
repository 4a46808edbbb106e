/*
 * Holds a vendor icon's URI as a list item; the factory overload for this class supplies its view
 * type.
 */
package com.belvevan.detour.activities.tourplayer.viewmodel

import android.net.Uri

import com.belvevan.detour.activities.tourplayer.TourPlayerTypesFactory
import com.belvevan.detour.ui.viewmodel.ViewModel

class VendorIconViewModel(val uri: Uri) : ViewModel<TourPlayerTypesFactory>() {

    override fun viewType(typesFactory: TourPlayerTypesFactory): Int {
        return typesFactory.viewType(this)
    }
}
