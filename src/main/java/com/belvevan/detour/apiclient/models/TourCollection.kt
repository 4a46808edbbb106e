/*
 * Maps a tour collection from JSON, using Gson field names, into an object stored in Realm, and
 * derives display values from its raw fields. The tint and promotion type are kept as strings and
 * parsed on each read. The tour lists resolve summary ids through TourStore, so their results
 * depend on what that store holds when they are called.
 */
package com.belvevan.detour.apiclient.models

import android.graphics.Color
import android.net.Uri
import com.belvevan.detour.store.TourStore
import com.belvevan.detour.utils.Constants
import com.google.gson.annotations.SerializedName
import io.realm.RealmList
import io.realm.RealmObject
import io.realm.annotations.Ignore
import io.realm.annotations.PrimaryKey
import java.util.Date

/**
 * Every parameter has a default, so the class also gets a no-argument constructor, which Realm
 * needs to create instances.
 */
open class TourCollection(
        id: String = "",
        name: String? = null,
        slug: String? = null,
        keywords: String? = null,
        about: String? = null,
        nutshell: String? = null,
        tintColorRaw: String = Constants.DETOUR_DEFAULT_COLOR_STRING,
        promotionTypeRaw: String = "unknown",
        featuredSortOrder: Int? = null,
        isPublished: Boolean? = null,
        mobileProductId: String? = null,
        isOwnable: Boolean? = null,
        @SerializedName("media_assets")
        @Ignore
        var mediaAssets: List<MediaAsset> = ArrayList(),
        createdAt: Date = Date(),
        market: Market? = null,
        tourSummaries: RealmList<TourSummary> = RealmList(),
        heroImageUrl: String? = null
) : RealmObject() {

    @PrimaryKey
    var id: String = id
    var name: String? = name
    var slug: String? = slug
    var keywords: String? = keywords
    var about: String? = about
    var nutshell: String? = nutshell
    @SerializedName("tint_color")
    var tintColorRaw: String = tintColorRaw
    @SerializedName("promotion_type")
    var promotionTypeRaw: String = promotionTypeRaw
    @SerializedName("featured_sort_order")
    var featuredSortOrder: Int? = featuredSortOrder
    @SerializedName("is_published")
    var isPublished: Boolean? = isPublished
    @SerializedName("mobile_product_id")
    var mobileProductId: String? = mobileProductId
    @SerializedName("is_ownable")
    var isOwnable: Boolean? = isOwnable
    @SerializedName("created_at")
    var createdAt: Date = createdAt
    var market: Market? = market
    @SerializedName("tours")
    var tourSummaries: RealmList<TourSummary> = tourSummaries
    var heroImageUrl: String? = heroImageUrl

    val featuredItem
    get() : FeaturedItem? {
        // Returns null for every promotion type except FEATURED. A missing sort order counts as 0,
        // and a missing hero image URL gives a null uri.
        if (promotionType != PromotionType.FEATURED) return null
        val sortOrder = (featuredSortOrder ?: 0)
        val uri = heroImageUrl?.let { Uri.parse(it) }
        return FeaturedItem(id, FeaturedItem.ItemType.COLLECTION, name, nutshell, sortOrder, uri, FeaturedItem.FeaturedItemTag.FEATURED)
    }

    val tours: List<TourMetadata>
    get() {
        // Ids that TourStore does not know give null and are dropped, and then only PUBLISHED
        // tours are kept. The list can be shorter than tourSummaries but keeps its order.
        val tourMetas = tourSummaries.map {
            TourStore.tourForIdentifier(it.id)
        }.filterNotNull()

        return tourMetas.filter {
            it.publishingState == TourMetadata.PublishingState.PUBLISHED
        }

    }

    /**
     * Built from tours, so unknown and unpublished tours are already excluded. Tours whose
     * publishedRevision() is null are skipped as well.
     */
    val publishedTourRevisions: List<TourRevision>
    get() = tours.mapNotNull { it.publishedRevision() }

    val promotionType: PromotionType
    get() = PromotionType.fromRawValue(promotionTypeRaw)

    val browseImage: Uri?
    get() {
        val imageUrl = heroImageUrl
        return if (imageUrl != null) Uri.parse(imageUrl) else null
    }

    fun isPurchaseRequired(): Boolean {
        // Elvis binds tighter than &&, so this is true only when isOwnable is true and a product
        // id is present. For example, a null isOwnable with an id set gives false.
        return isOwnable ?: false && !mobileProductId.isNullOrEmpty()
    }

    val tintColor: Int
    get(){
        // Color.parseColor throws IllegalArgumentException for a string it cannot parse, such as
        // "not-a-color", and the default color is returned instead.
        return try {
            Color.parseColor(tintColorRaw)
        } catch (e: IllegalArgumentException) {
            Constants.DETOUR_DEFAULT_COLOR
        }
    }

}
