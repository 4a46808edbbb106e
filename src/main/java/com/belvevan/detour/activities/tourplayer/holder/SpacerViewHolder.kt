/*
 * Binds a spacer row, and bind does nothing, so the row adds only its inflated layout to the list.
 */
package com.belvevan.detour.activities.tourplayer.holder

import android.view.View
import com.belvevan.detour.activities.tourplayer.viewmodel.SpacerViewModel
import com.belvevan.detour.ui.holder.BetterViewHolder

class SpacerViewHolder(view: View) : BetterViewHolder<SpacerViewModel>(view) {

    override fun bind(viewModel: SpacerViewModel) {}
}
