/*
 * Binds the empty-library row; bind sets nothing, so the row shows only what its layout already
 * contains.
 */
package com.belvevan.detour.activities.library.holder

import android.view.View
import com.belvevan.detour.activities.library.viewmodel.LibraryEmptyViewModel
import com.belvevan.detour.ui.holder.BetterViewHolder

class LibraryEmptyViewHolder(view: View) : BetterViewHolder<LibraryEmptyViewModel>(view) {
    override fun bind(viewModel: LibraryEmptyViewModel) {

    }
}
