/*
 * Search result item for a tour, holding its name, an optional location and image, and a click
 * listener.
 */
package com.belvevan.detour.activities.store.viewmodel

import android.net.Uri
import android.view.View
import com.belvevan.detour.activities.store.SearchResultTypesFactory
import com.belvevan.detour.ui.viewmodel.ViewModel

class MarketSearchTourResultViewModel(
        val tourName: String,
        val location: String?,
        val tourImageUri: Uri?,
        val onClickListener: View.OnClickListener
) : ViewModel<SearchResultTypesFactory>() {

    override fun compareTo(other: ViewModel<*>): Int {
        return when (other) {
            // Only tourName is compared; location and image do not affect ordering or equality.
            !is MarketSearchTourResultViewModel -> super.compareTo(other)
            else -> tourName.compareTo(other.tourName)
        }
    }

    override fun viewType(typesFactory: SearchResultTypesFactory) = typesFactory.viewType(this)
}
