/*
 * Row shown while a market search is loading; bind reads nothing from the view model and leaves
 * the view as inflated.
 */
package com.belvevan.detour.activities.store.holder

import android.view.View

import com.belvevan.detour.activities.store.viewmodel.MarketSearchLoadingViewModel
import com.belvevan.detour.ui.holder.BetterViewHolder

class MarketSearchLoadingViewHolder(view: View) : BetterViewHolder<MarketSearchLoadingViewModel>(view) {

	override fun bind(viewModel: MarketSearchLoadingViewModel) {

	}
}
