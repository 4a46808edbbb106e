/*
 * Placeholder item shown in the search results while a search is loading.
 */
package com.belvevan.detour.activities.store.viewmodel

import com.belvevan.detour.activities.store.SearchResultTypesFactory
import com.belvevan.detour.ui.viewmodel.ViewModel

class MarketSearchLoadingViewModel(): ViewModel<SearchResultTypesFactory>() {

    override fun compareTo(other: ViewModel<*>): Int {
        return when (other) {
            !is MarketSearchLoadingViewModel -> super.compareTo(other)
            else -> 0
        }
    }

    override fun viewType(typesFactory: SearchResultTypesFactory) = typesFactory.viewType(this)
}
