/*
 * Binds the remove-all row by wiring its button to the callback carried by
 * DownloadedRemoveAllViewModel; the holder keeps no state of its own.
 */
package com.belvevan.detour.activities.profile.holder

import android.support.v7.widget.AppCompatButton
import android.view.View

import com.belvevan.detour.R
import com.belvevan.detour.activities.profile.viewmodel.DownloadedRemoveAllViewModel
import com.belvevan.detour.ui.holder.BetterViewHolder

class DownloadedRemoveAllViewHolder(view: View): BetterViewHolder<DownloadedRemoveAllViewModel>(view) {

    private fun getRemoveAllDownloadsButton(): AppCompatButton {
        return view.findViewById(R.id.remove_all_downloads_button)
    }

    override fun bind(viewModel: DownloadedRemoveAllViewModel) {
        // Each bind replaces the button's previous listener, so a recycled holder calls only the
        // latest view model's callback.
        getRemoveAllDownloadsButton().setOnClickListener {
            viewModel.onClickListener()
        }
    }
}
