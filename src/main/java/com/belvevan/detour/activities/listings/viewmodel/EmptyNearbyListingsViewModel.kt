/*
 * A list cell model with no data of its own; its view type comes from the listing factory's
 * overload for this class.
 */
package com.belvevan.detour.activities.listings.viewmodel

import com.belvevan.detour.activities.listings.ListingTypesFactory
import com.belvevan.detour.ui.viewmodel.ViewModel

class EmptyNearbyListingsViewModel : ViewModel<ListingTypesFactory>() {
    override fun viewType(typesFactory: ListingTypesFactory): Int {
        return typesFactory.viewType(this)
    }
}
