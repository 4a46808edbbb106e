/*
 * Models one nearby listing tile by its id, image and listing type, and asks the listing factory
 * for its view type through the overload for this class.
 */
package com.belvevan.detour.activities.listings.viewmodel

import android.net.Uri
import com.belvevan.detour.activities.listings.ListingTypesFactory
import com.belvevan.detour.apiclient.models.Listing
import com.belvevan.detour.ui.viewmodel.ViewModel

class NearbyListingViewModel(
        val listingId: String,
        val imageUri: Uri?,
        val type: Listing.ListingType) : ViewModel<ListingTypesFactory>() {
    override fun viewType(typesFactory: ListingTypesFactory): Int {
        return typesFactory.viewType(this)
    }

}
