/*
 * Market search result row that shows the market name beside a grey-tinted map pin icon. It passes
 * the view model's listener straight to the row as its click handler.
 */
package com.belvevan.detour.activities.store.holder

import android.graphics.Color
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import com.belvevan.detour.R
import com.belvevan.detour.activities.store.viewmodel.MarketSearchMarketResultViewModel
import com.belvevan.detour.ui.holder.BetterViewHolder

class MarketSearchMarketResultViewHolder(view: View) : BetterViewHolder<MarketSearchMarketResultViewModel>(view) {

	override fun bind(viewModel: MarketSearchMarketResultViewModel) {
		view.findViewById<TextView>(R.id.market_name).text = viewModel.name

		// The icon is set on every bind because onViewRecycled blanks it, so a reused row always
		// gets its pin back.
		view.findViewById<ImageView>(R.id.market_icon).setImageResource(R.drawable.ic_map_pin_black_24dp)
		// SRC_ATOP keeps the icon's shape and alpha but paints its pixels in the grey tint.
		view.findViewById<ImageView>(R.id.market_icon).colorFilter = PorterDuffColorFilter(Color.parseColor("#B0B4B8"), PorterDuff.Mode.SRC_ATOP)

		view.setOnClickListener(viewModel.onClickListener)
	}

	override fun onViewRecycled() {
		super.onViewRecycled()
		view.findViewById<ImageView>(R.id.market_icon).setImageResource(android.R.color.transparent)
	}
}
