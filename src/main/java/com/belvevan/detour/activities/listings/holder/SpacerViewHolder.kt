/*
 * Holder for spacer rows. Bind ignores its model, so the row shows only its view's own layout.
 */
package com.belvevan.detour.activities.listings.holder

import android.view.View

import com.belvevan.detour.activities.listings.viewmodel.SpacerViewModel
import com.belvevan.detour.ui.holder.BetterViewHolder

class SpacerViewHolder(view: View) : BetterViewHolder<SpacerViewModel>(view) {

    override fun bind(viewModel: SpacerViewModel) {
    }

}
