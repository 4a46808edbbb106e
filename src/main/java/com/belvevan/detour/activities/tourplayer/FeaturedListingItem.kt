/*
 * Describes one pager page: a listing by id, or a tour header.
 */
package com.belvevan.detour.activities.tourplayer

data class FeaturedListingItem(val tourId: String?, val type: Type, val listingId: String? = null) {
    enum class Type {
        Listing,
        TourHeader
    }
}
