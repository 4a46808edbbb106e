/*
 * Section header row in the market list; binding copies the view model's title into the header
 * text view.
 */
package com.belvevan.detour.activities.store.holder

import android.view.View
import android.widget.TextView

import com.belvevan.detour.R
import com.belvevan.detour.activities.store.viewmodel.MarketHeaderViewModel
import com.belvevan.detour.ui.holder.BetterViewHolder

class MarketHeaderViewHolder(view: View) : BetterViewHolder<MarketHeaderViewModel>(view) {

	override fun bind(viewModel: MarketHeaderViewModel) {
		view.findViewById<TextView>(R.id.header_title).text = viewModel.title
	}
}
