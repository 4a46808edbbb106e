/*
 * Holds a playlist row's name, location, image and a nullable click callback; its view type comes
 * from the listing factory's overload for this class.
 */
package com.belvevan.detour.activities.listings.viewmodel

import android.net.Uri
import com.belvevan.detour.activities.listings.ListingTypesFactory
import com.belvevan.detour.ui.viewmodel.ViewModel

class ListingPlaylistItemViewModel(
        val name: String?,
        val location: String?,
        val imageUri: Uri?,
        val onClick: (() -> Unit)?
) : ViewModel<ListingTypesFactory>() {
    override fun viewType(typesFactory: ListingTypesFactory): Int {
        return typesFactory.viewType(this)
    }
}
