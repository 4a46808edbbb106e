/*
 * Search result item for a market, holding its name and the listener its row runs when clicked.
 */
package com.belvevan.detour.activities.store.viewmodel

import android.view.View
import com.belvevan.detour.activities.store.SearchResultTypesFactory
import com.belvevan.detour.ui.viewmodel.ViewModel

class MarketSearchMarketResultViewModel(
        val name: String,
        val onClickListener: View.OnClickListener
) : ViewModel<SearchResultTypesFactory>() {

    override fun compareTo(other: ViewModel<*>): Int {
        return when (other) {
            !is MarketSearchMarketResultViewModel -> super.compareTo(other)
            else -> name.compareTo(other.name)
        }
    }

    override fun viewType(typesFactory: SearchResultTypesFactory) = typesFactory.viewType(this)
}
