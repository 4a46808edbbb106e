/*
 * Maps the three market search result cells to layout resource IDs and back to view holders. Each
 * viewType overload returns the layout ID for one view-model class, and holder turns that same ID
 * back into the matching holder around the given view. The layout ID therefore doubles as the view
 * type number.
 */
package com.belvevan.detour.activities.store

import android.view.View
import com.belvevan.detour.R
import com.belvevan.detour.activities.store.holder.MarketSearchLoadingViewHolder
import com.belvevan.detour.activities.store.holder.MarketSearchMarketResultViewHolder
import com.belvevan.detour.activities.store.holder.MarketSearchTourResultViewHolder
import com.belvevan.detour.activities.store.viewmodel.MarketSearchLoadingViewModel
import com.belvevan.detour.activities.store.viewmodel.MarketSearchMarketResultViewModel
import com.belvevan.detour.activities.store.viewmodel.MarketSearchTourResultViewModel
import com.belvevan.detour.ui.TypesFactory
import com.belvevan.detour.ui.holder.BetterViewHolder

class SearchResultTypesFactory : TypesFactory {
    override fun holder(viewType: Int, view: View): BetterViewHolder<*> {
        // Only the three layout IDs returned by the viewType overloads are accepted; any other
        // value throws RuntimeException.
        return when (viewType) {
            R.layout.cell_market_search_market_result -> MarketSearchMarketResultViewHolder(view)
            R.layout.cell_market_search_tour_result -> MarketSearchTourResultViewHolder(view)
            R.layout.cell_market_loading -> MarketSearchLoadingViewHolder(view)
            else -> throw RuntimeException("Illegal view type")
        }
    }

    /**
     * Only the argument's static type matters here, because Kotlin picks the overload at compile
     * time; the instance itself is never read.
     */
    fun viewType(viewModel: MarketSearchMarketResultViewModel): Int {
        return R.layout.cell_market_search_market_result
    }

    fun viewType(viewModel: MarketSearchTourResultViewModel): Int {
        return R.layout.cell_market_search_tour_result
    }

    fun viewType(viewModel: MarketSearchLoadingViewModel): Int {
        return R.layout.cell_market_loading
    }
}
