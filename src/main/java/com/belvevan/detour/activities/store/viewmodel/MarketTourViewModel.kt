/*
 * Tour item for the market detail list, holding the tour's metadata and an optional callback that
 * receives the clicked view.
 */
package com.belvevan.detour.activities.store.viewmodel

import android.view.View
import com.belvevan.detour.activities.store.MarketDetailTypesFactory
import com.belvevan.detour.apiclient.models.TourMetadata
import com.belvevan.detour.ui.viewmodel.ViewModel

class MarketTourViewModel(
        val tour: TourMetadata,
        val openTourBlock: ((View) -> Unit)?
) : ViewModel<MarketDetailTypesFactory>() {

    override fun compareTo(other: ViewModel<*>): Int {
        if (other !is MarketTourViewModel) return super.compareTo(other)

        // Two tour items are ordered by tour id alone, so a change to the callback does not make
        // them differ.
        return compareValues(tour.id, other.tour.id)
    }

    override fun viewType(typesFactory: MarketDetailTypesFactory): Int {
        return typesFactory.viewType(this)
    }
}
