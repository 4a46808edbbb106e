/*
 * Maps market and tour-collection view models to view types, and view types back to holders. Each
 * view type is the layout resource id of its cell. The same value returned by a viewType overload
 * is what holder later receives to choose the holder class. The compiler picks the overload from
 * the view model's static type.
 */
package com.belvevan.detour.activities.store

import android.view.View

import com.belvevan.detour.R
import com.belvevan.detour.activities.store.holder.MarketCollectionViewHolder
import com.belvevan.detour.activities.store.holder.MarketHeaderViewHolder
import com.belvevan.detour.activities.store.holder.MarketTourViewHolder
import com.belvevan.detour.activities.store.holder.TourCollectionHeaderViewHolder
import com.belvevan.detour.activities.store.viewmodel.MarketCollectionViewModel
import com.belvevan.detour.activities.store.viewmodel.MarketHeaderViewModel
import com.belvevan.detour.activities.store.viewmodel.MarketTourViewModel
import com.belvevan.detour.activities.store.viewmodel.TourCollectionHeaderViewModel
import com.belvevan.detour.ui.TypesFactory
import com.belvevan.detour.ui.holder.BetterViewHolder

class MarketDetailTypesFactory: TypesFactory {

    /**
     * Keep this when in step with the viewType overloads below; a view type with no branch here
     * ends in the RuntimeException.
     */
    override fun holder(viewType: Int, view: View): BetterViewHolder<*> {
        return when (viewType) {
            R.layout.cell_market_collection -> MarketCollectionViewHolder(view)
            R.layout.cell_market_header -> MarketHeaderViewHolder(view)
            R.layout.cell_market_tour -> MarketTourViewHolder(view)
            R.layout.cell_tour_collection_header -> TourCollectionHeaderViewHolder(view)
            else -> throw RuntimeException("Illegal view type")
        }
    }

    /**
     * The argument is unused, because its type alone selects the layout id; for example, a
     * MarketTourViewModel yields R.layout.cell_market_tour.
     */
    fun viewType(viewModel: MarketCollectionViewModel): Int {
        return R.layout.cell_market_collection
    }

    fun viewType(viewModel: MarketHeaderViewModel): Int {
        return R.layout.cell_market_header
    }

    fun viewType(viewModel: MarketTourViewModel): Int {
        return R.layout.cell_market_tour
    }

    fun viewType(viewModel: TourCollectionHeaderViewModel): Int {
        return R.layout.cell_tour_collection_header
    }
}
