/*
 * Carries what a listing header cell shows: the listing id, type, category, tour colour, position,
 * scene id, name, description, duration, location text, video and web links, and floor, all fixed
 * at construction.
 */
package com.belvevan.detour.activities.listings.viewmodel

import android.net.Uri
import com.belvevan.detour.activities.listings.ListingTypesFactory
import com.belvevan.detour.apiclient.models.Listing
import com.belvevan.detour.ui.viewmodel.ViewModel
import com.belvevan.engine.geometry.Position

class ListingHeaderViewModel(val listingId: String,
                             val heroImageUri: Uri?,
                             val listingType: Listing.ListingType,
                             val categoryName: String?,
                             val tourColor: Int,
                             val position: Position?,
                             val sceneId: String?,
                             val listingName: String?,
                             val listingDescription: String?,
                             val duration: Int?,
                             val descriptionLocation: String?,
                             val videoUri: Uri?,
                             val webUri: Uri?,
                             val floor: Int?) : ViewModel<ListingTypesFactory>() {
    /**
     * Passing this with its static type makes Kotlin pick the factory overload that takes
     * ListingHeaderViewModel at compile time, so each model class maps to its own view type
     * without casts.
     */
    override fun viewType(typesFactory: ListingTypesFactory): Int {
        return typesFactory.viewType(this)
    }
}
