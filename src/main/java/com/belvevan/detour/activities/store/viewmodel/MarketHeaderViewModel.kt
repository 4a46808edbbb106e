/*
 * Section title item for the market detail list; two headers are ordered by their titles.
 */
package com.belvevan.detour.activities.store.viewmodel

import com.belvevan.detour.activities.store.MarketDetailTypesFactory
import com.belvevan.detour.ui.viewmodel.ViewModel

class MarketHeaderViewModel(val title: String) : ViewModel<MarketDetailTypesFactory>() {

    override fun compareTo(other: ViewModel<*>): Int {
        if (other !is MarketHeaderViewModel) return super.compareTo(other)

        // String comparison here is lexicographic and case-sensitive.
        return title.compareTo(other.title)
    }

    override fun viewType(typesFactory: MarketDetailTypesFactory): Int {
        return typesFactory.viewType(this)
    }
}
