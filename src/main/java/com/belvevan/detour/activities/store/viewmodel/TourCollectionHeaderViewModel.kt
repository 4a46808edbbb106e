/*
 * Header item for a tour collection, holding the collection, whether it can still be bought, and
 * the purchase click listener.
 */
package com.belvevan.detour.activities.store.viewmodel

import android.view.View
import com.belvevan.detour.activities.store.MarketDetailTypesFactory
import com.belvevan.detour.apiclient.models.TourCollection
import com.belvevan.detour.ui.viewmodel.ViewModel

class TourCollectionHeaderViewModel(
        val collection: TourCollection,
        val isPurchasable: Boolean,
        val clickListener: View.OnClickListener
) : ViewModel<MarketDetailTypesFactory>() {

    override fun compareTo(other: ViewModel<*>): Int {
        when (other) {
            is TourCollectionHeaderViewModel -> {
                // Items are ordered by collection id first.
                compareValues(collection.id, other.collection.id).let {
                    if (it != 0) return it
                }

                // On equal ids, isPurchasable breaks the tie, with false before true. A header for
                // the same collection therefore differs once ownership changes.
                return isPurchasable.compareTo(other.isPurchasable)
            }
            else -> return super.compareTo(other)
        }
    }

    override fun viewType(typesFactory: MarketDetailTypesFactory): Int {
        return typesFactory.viewType(this)
    }
}
