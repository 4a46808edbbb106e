/*
 * A spacer cell with no data, whose view type the listing factory picks through this class's
 * overload.
 */
package com.belvevan.detour.activities.listings.viewmodel

import com.belvevan.detour.activities.listings.ListingTypesFactory
import com.belvevan.detour.ui.viewmodel.ViewModel

class SpacerViewModel : ViewModel<ListingTypesFactory>() {
    override fun viewType(typesFactory: ListingTypesFactory): Int {
        return typesFactory.viewType(this)
    }
}
