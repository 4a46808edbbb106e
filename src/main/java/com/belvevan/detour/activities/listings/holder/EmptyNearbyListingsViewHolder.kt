/*
 * Row holder for the empty nearby-listings state. It binds no data, so the view keeps whatever it
 * already shows.
 */
package com.belvevan.detour.activities.listings.holder

import android.view.View

import com.belvevan.detour.activities.listings.viewmodel.EmptyNearbyListingsViewModel
import com.belvevan.detour.ui.holder.BetterViewHolder

class EmptyNearbyListingsViewHolder(view: View) : BetterViewHolder<EmptyNearbyListingsViewModel>(view) {

    override fun bind(viewModel: EmptyNearbyListingsViewModel) {
    }

}
