package com.belvevan.detour.activities.store

import com.belvevan.detour.ui.viewmodel.ViewModel

/**
 * A row of the store's lists (market detail, tour collection).
 */
typealias BetterViewModel = ViewModel<MarketDetailTypesFactory>
