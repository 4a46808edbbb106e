/*
 * Fills a library section-header row: each bind finds the section_title text view inside the
 * holder's view and sets its text to the model's title.
 */
package com.belvevan.detour.activities.library.holder

import android.view.View
import android.widget.TextView
import com.belvevan.detour.R
import com.belvevan.detour.activities.library.viewmodel.LibraryHeaderViewModel
import com.belvevan.detour.ui.holder.BetterViewHolder

class LibraryHeaderViewHolder(view: View) : BetterViewHolder<LibraryHeaderViewModel>(view) {
    override fun bind(viewModel: LibraryHeaderViewModel) {
        val titleView = view.findViewById<TextView>(R.id.section_title)
        titleView.text = viewModel.title
    }
}
