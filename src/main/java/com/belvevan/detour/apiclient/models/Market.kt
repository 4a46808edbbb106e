/*
 * Realm-stored market model, filled from JSON through Gson field names, that turns its raw fields
 * into derived views on each read. Coordinates become an Android Location, the raw hero URL
 * becomes a Uri and the raw promotion string becomes a PromotionType. Tours and collections are
 * filtered by publishing or promotion state to build the featured items and the store's tour list,
 * which a global setting also gates. Companion comparators order markets by distance from a point,
 * then by name.
 */
package com.belvevan.detour.apiclient.models

import android.location.Location
import android.net.Uri
import com.belvevan.detour.core.SettingsController
import com.google.gson.annotations.SerializedName
import io.realm.RealmList
import io.realm.RealmObject
import io.realm.annotations.Ignore
import io.realm.annotations.PrimaryKey
import io.realm.annotations.Required
import java.util.Date

open class Market(
        @PrimaryKey
        var id: String = "",
        @Required
        var name: String = "",
        var slug: String? = null,
        var about: String? = null,
        var latitude: Double = 0.0,
        var longitude: Double = 0.0,
        @SerializedName("is_published") var isPublished: Boolean = false,
        @Ignore @SerializedName("media_assets") var mediaAssets: List<MediaAsset> = mutableListOf<MediaAsset>(),
        @SerializedName("promotion_type") var promotionTypeRaw: String = "unknown",
        @SerializedName("created_at") var createdAt: Date = Date(),
        var heroImageUrlRaw: String? = null,
        var tours: RealmList<TourMetadata> = RealmList<TourMetadata>(),
        var collections: RealmList<TourCollection> = RealmList<TourCollection>()
        ): RealmObject() {

    /**
     * Builds a new Location on every access, so edits to latitude or longitude show up at once;
     * the 0.0 defaults give the point 0,0.
     */
    val location: Location
        get() {
            val location = Location("Detour")
            location.latitude = this@Market.latitude
            location.longitude = this@Market.longitude

            return location
        }

    /**
     * Featured items of published tours and of published collections are merged, with null
     * featuredItem entries dropped. The result uses FeaturedItem's natural ordering, so tours and
     * collections can interleave rather than tours coming first.
     */
    val featuredItems: List<FeaturedItem>
        get() {
            val items = mutableListOf<FeaturedItem>()
            val tourItems = tours
                .filter { it.publishingState == TourMetadata.PublishingState.PUBLISHED }
                .mapNotNull { it.featuredItem }
            val collectionItems = getPublishedCollections()
                .mapNotNull { it.featuredItem }

            items.addAll(tourItems)
            items.addAll(collectionItems)

            return items.sorted()
        }

    val heroImageUri: Uri?
        get() {
            val unwrappedRawUrl = this.heroImageUrlRaw

            return if (unwrappedRawUrl != null) Uri.parse(unwrappedRawUrl) else null
        }

    fun getPublishedCollections(): List<TourCollection> = collections.filter { it.isPublished == true }

    fun getStoreTours(): List<TourMetadata> {
        // Keeps tours whose promotion type is PROMOTED or ranks after it in PromotionType's
        // ordering.
        val publishedTours = tours.filter { it.promotionType >= PromotionType.PROMOTED }

        // When the setting is off, any tour with at least one venue is removed; three promoted
        // tours, one with a venue, yield two.
        return if (SettingsController.areToursWithVenuesEnabled) {
            publishedTours
        } else {
            publishedTours.filter { it.venues.isEmpty() }
        }
    }

    val promotionType: PromotionType
        get() = PromotionType.fromRawValue(promotionTypeRaw)

    companion object {
        /**
         * Returns a comparator for sorting markets by their distance from a given location.
         * If two markets are at the same distance, sorting falls back on alphabetical ordering by name.
         *
         * @param userLocation A location.
         *
         * @return A comparator instance.
         */
        fun byDistanceFromLocation(userLocation: Location): Comparator<Market> {
            return Comparator { market1, market2 ->
                val market1Loc = market1.location
                val market2Loc = market2.location
                val distance1 = userLocation.distanceTo(market1Loc)
                val distance2 = userLocation.distanceTo(market2Loc)

                // Exact float equality decides a tie, so markets at identical coordinates fall
                // through to name order.
                if (distance1 != distance2) {
                    distance1.compareTo(distance2)
                } else {
                    byName().compare(market1, market2)
                }
            }
        }

        /**
         * @return A comparator that sorts markets by comparing their names.
         */
        fun byName(): Comparator<Market> {
            return compareBy { market -> market.name }
        }
    }

}
