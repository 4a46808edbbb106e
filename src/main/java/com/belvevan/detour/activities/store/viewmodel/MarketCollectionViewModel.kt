/*
 * Item for one tour collection in the market detail list; same-type items are ordered by
 * collection id, and other types fall back to the base ordering.
 */
package com.belvevan.detour.activities.store.viewmodel

import com.belvevan.detour.activities.store.MarketDetailTypesFactory
import com.belvevan.detour.apiclient.models.TourCollection
import com.belvevan.detour.ui.viewmodel.ViewModel

class MarketCollectionViewModel(
        val tourCollection: TourCollection,
        val onClickListener: () -> Unit
) : ViewModel<MarketDetailTypesFactory>() {

    override fun compareTo(other: ViewModel<*>): Int {
        if (other !is MarketCollectionViewModel) return super.compareTo(other)

        // compareValues puts a null id before any non-null id.
        return compareValues(tourCollection.id, other.tourCollection.id)
    }

    override fun viewType(typesFactory: MarketDetailTypesFactory): Int {
        return typesFactory.viewType(this)
    }
}
