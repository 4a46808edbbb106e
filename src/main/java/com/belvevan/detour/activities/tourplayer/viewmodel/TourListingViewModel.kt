/*
 * Holds the display data for one tour listing row: image URI, name, location, description texts
 * and a click listener. Its view type comes from the factory overload picked by this concrete
 * class, in double-dispatch style.
 */
package com.belvevan.detour.activities.tourplayer.viewmodel

import android.location.Location
import android.net.Uri
import android.view.View

import com.belvevan.detour.activities.tourplayer.TourPlayerTypesFactory
import com.belvevan.detour.ui.viewmodel.ViewModel

class TourListingViewModel(val listingImage: Uri?,
                           val name: String?,
                           val location: Location,
                           val description: String?,
                           val locationDescription: String?,
                           val onClickListener: View.OnClickListener) :
        ViewModel<TourPlayerTypesFactory>() {

    override fun viewType(typesFactory: TourPlayerTypesFactory): Int =
            typesFactory.viewType(this)
}
