/*
 * Holds a tour's catalog record as a Realm object built from server JSON. The companion's Gson
 * deserializer reads a JSON object, picks media asset URLs by usage and asset type, and stores
 * them in flat string fields. Computed properties turn the raw strings into enums, a color int,
 * Uris and a featured item each time they are read. updateWithTour merges a newly fetched record
 * into an existing one: scalar fields are overwritten, while the collections, market, play state
 * and session fields keep their current values when the incoming ones are empty or null.
 */
package com.belvevan.detour.apiclient.models

import android.graphics.Color
import android.net.Uri
import com.belvevan.detour.apiclient.support.DateUtils
import com.belvevan.detour.download.ListingFileManager
import com.belvevan.detour.download.MediaFileManager
import com.belvevan.detour.utils.Constants
import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.google.gson.annotations.SerializedName
import io.realm.RealmList
import io.realm.RealmObject
import io.realm.annotations.Ignore
import io.realm.annotations.PrimaryKey
import io.realm.annotations.Required
import java.lang.reflect.Type
import java.net.URI
import java.util.Date
import org.joda.time.DateTime

open class TourMetadata (
    @PrimaryKey
    open var id: String = "",
    open var market: Market? = null,
    @Required
    open var name: String = "",
    open var slug: String? = null,
    open var keywords: String? = null,
    open var nutshell: String? = null,
    open var credits: String? = null,
    open var about: String? = null,
    open var tips: String? = null,
    @SerializedName("tint_color")
    open var tintColorRaw: String = Constants.DETOUR_DEFAULT_COLOR_STRING,
    @SerializedName("promotion_type")
    open var promotionTypeRaw: String = "unknown",
    @SerializedName("featured_sort_order")
    open var featuredSortOrder: Int? = 0,
    @SerializedName("publishing_state")
    open var publishingStateRaw: String = "unknown",
    @SerializedName("created_at")
    open var createdAt: Date? = null,
    @SerializedName("launched_at")
    open var launchedAt: Date? = null,
    @SerializedName("share_url")
    open var shareUrl: String? = null,
    @SerializedName("mobile_product_id")
    open var mobileProductId: String? = null,
    @Ignore
    @SerializedName("media_assets")
    open var mediaAssets: List<MediaAsset> = ArrayList(),
    open var revisions: RealmList<TourRevision> = RealmList(),
    open var venues: RealmList<Venue> = RealmList(),
    open var playState: TourPlayState? = null,
    @SerializedName("first_published_date")
    open var firstPublishedDate: Date? = null,
    @SerializedName("is_remote_playback_allowed")
    open var isRemotePlaybackAllowed: Boolean = false,
    @SerializedName("publisher")
    open var publisher: Publisher? = null,
    open var categories: RealmList<Category> = RealmList(),
    open var listings: RealmList<Listing> = RealmList(),
    open var actionItems: RealmList<TourActionItem> = RealmList(),
    open var browseImageURL: String? = null,
    open var overviewImageURL: String? = null,
    open var audioPreviewURL: String? = null,
    open var videoPreviewURL: String? = null,
    open var vendorIconURL: String? = null,
    open var vendorHudURL: String? = null,
    open var sessionIdentifier : String? = null,
    open var sessionStartedAt : Date? = null,
    open var sessionUpdatedAt : Date? = null
) : RealmObject() {

    // Unknown or new server strings map to UNKNOWN rather than failing.
    enum class PublishingState(val rawValue: String) {
        UNKNOWN("unknown"),
        DRAFT("draft"),
        WAITING_FOR_REVIEW("waiting_for_review"),
        PUBLISHED("published")
        ;

        companion object {
            /**
             * Lookup table from raw string to constant, built once when the companion loads.
             */
            private val map = PublishingState.values().associateBy(PublishingState::rawValue)
            /**
             * For example, "published" maps to PUBLISHED, and any string not in the table, such as
             * "archived", maps to UNKNOWN.
             */
            fun fromRawValue(rawValue: String) = map[rawValue] ?: PublishingState.UNKNOWN
        }
    }

    enum class PreviewMediaType(val rawValue: String) {
        NONE("none"),
        AUDIO("audio"),
        VIDEO("video")
        ;

        companion object {
            private val map = PreviewMediaType.values().associateBy(PreviewMediaType::rawValue)
            /**
             * Any unrecognized string maps to NONE.
             */
            fun fromRawValue(rawValue: String) = map[rawValue] ?: PreviewMediaType.NONE
        }
    }

    // Parsed again on every read instead of being cached, so changes to promotionTypeRaw take
    // effect immediately.
    val promotionType: PromotionType
        get() {
            return PromotionType.fromRawValue(promotionTypeRaw)
        }

    val publishingState: PublishingState
        get() {
            return PublishingState.fromRawValue(publishingStateRaw)
        }

    // Color.parseColor throws IllegalArgumentException on strings it cannot read, such as "#12".
    // Here that falls back to the default color instead of crashing, while "#FF0000" gives
    // 0xFFFF0000.
    val tintColor: Int
        get() {
            return try {
                Color.parseColor(tintColorRaw)
            } catch (e: IllegalArgumentException) {
                Constants.DETOUR_DEFAULT_COLOR
            }
        }

    // A tour with no play state counts as NOT_STARTED.
    val completionState: TourPlayState.TourCompletionState
        get() {
            return playState?.completionState
                ?: TourPlayState.TourCompletionState.NOT_STARTED
        }

    // Either the tour-level flag or the play state's flag is enough. A null play state counts as
    // false.
    val isRemotePlaybackAvailable: Boolean
        get() = isRemotePlaybackAllowed || (playState?.isRemotePlaybackAllowed
            ?: false)

    // Only a non-null, non-empty product id means a purchase is required, so an empty string ""
    // gives false.
    val isPurchaseRequired: Boolean
        get() {
            // The local copy lets the compiler smart-cast the mutable property to non-null for the
            // isNotEmpty check.
            val mobileProductId: String? = this.mobileProductId
            return mobileProductId != null && mobileProductId.isNotEmpty()
        }

    // A null URL string gives a null Uri, and the same holds for the other Uri getters below.
    val browseImage : Uri?
        get() = browseImageURL?.run { Uri.parse(this) }
    val audioPreview : Uri?
        get() = audioPreviewURL?.run { Uri.parse(this) }
    val videoPreview : Uri?
        get() = videoPreviewURL?.run { Uri.parse(this) }
    // When both previews exist, video takes priority over audio.
    val previewMediaType : PreviewMediaType
        get() = if ( videoPreview != null) PreviewMediaType.VIDEO else if ( audioPreview != null) PreviewMediaType.AUDIO else PreviewMediaType.NONE
    val vendorIcon : Uri?
        get() = vendorIconURL?.run { Uri.parse(this) }


    // Only tours whose promotion type is FEATURED produce an item. All others return null.
    val featuredItem : FeaturedItem?
        get() {
            if ( promotionType != PromotionType.FEATURED )
                return null

            // A null sort order is treated as 0.
            val priority = featuredSortOrder ?: 0
            val imageUrl = overviewImageURL?.run { Uri.parse(this) }

            // Compute tag
            val now = DateTime()

            // A missing first published date falls back to DateUtils.beginningOfTime.
            val release = firstPublishedDate?.run { DateTime(this) } ?: DateTime( DateUtils.beginningOfTime )
            val thirtyDaysAgo = now.minusDays(30)

            // Release dates are compared to now, so the tag can change over time with no change to
            // the data. A release 10 days ago is not before 30 days ago, giving NEW_RELEASE, while
            // one 45 days ago gives FEATURED.
            val tag = if (release.isBefore(thirtyDaysAgo)) FeaturedItem.FeaturedItemTag.FEATURED else FeaturedItem.FeaturedItemTag.NEW_RELEASE

            return FeaturedItem(id, FeaturedItem.ItemType.TOUR, name, nutshell, priority, imageUrl, tag )
        }

    // Media and listing directories are keyed by the tour id, so id must be set before these are
    // read.
    val mediaDirectoryURI : URI
        get() = MediaFileManager.URIForDirectoryName(id)
    val listingDirectoryURI : URI
        get() = ListingFileManager.URIForDirectoryName(id)


    /* -- OTHER FUNCTIONS -- */

    fun publishedRevision(): TourRevision? {
        // Returns the last matching revision in list order, not by any date, or null if none
        // matches.
        return revisions.filter { revision -> revision.isPublished }.lastOrNull()
    }

    fun testingRevision(): TourRevision? {
        return revisions.filter { revision -> revision.isTesting }.lastOrNull()
    }


    // The base filter for the featured and nearby queries below.
    fun publishedListings(): List<Listing> = listings.filter { l -> l.isPublished }

    // Because elvis binds tighter than >, a null order counts as 0 and is excluded. Sorting is by
    // order, then by name. Orders 2, 1, 1 with names B, Z, A come out as A, Z, B.
    fun featuredListings(): List<Listing> =
        publishedListings().filter { l -> l.featuredSortOrder ?: 0 > 0 }.sortedWith(compareBy( { it.featuredSortOrder }, { it.name }))

    // Uses the same test as featuredListings but stops at the first match and skips the sort.
    fun hasFeaturedListings(): Boolean =
        listings.find { listing -> listing.featuredSortOrder ?: 0 > 0 && listing.isPublished } != null

    // Only an explicit true passes, so a null or false flag excludes the listing.
    fun nearbyListings(): List<Listing> = publishedListings().filter { l -> l.nearbyEnabled == true }

    // Stops at the first published listing with nearby enabled.
    fun hasNearbyListings(): Boolean = publishedListings().find { listing -> listing.nearbyEnabled == true } != null


    // id is never copied, so the record keeps its identity. When this object is managed by Realm,
    // the caller must be inside a write transaction, because each assignment writes to it. Scalar
    // fields are copied even when the incoming value is null.
    fun updateWithTour(other : TourMetadata)
    {
        name = other.name
        slug = other.slug
        keywords = other.keywords
        nutshell = other.nutshell
        credits = other.credits
        about = other.about
        tips = other.tips
        tintColorRaw = other.tintColorRaw
        promotionTypeRaw = other.promotionTypeRaw
        featuredSortOrder = other.featuredSortOrder
        publishingStateRaw = other.publishingStateRaw
        createdAt = other.createdAt
        launchedAt = other.launchedAt
        shareUrl = other.shareUrl
        mobileProductId = other.mobileProductId
        firstPublishedDate = other.firstPublishedDate
        isRemotePlaybackAllowed = other.isRemotePlaybackAllowed
        publisher = other.publisher
        browseImageURL = other.browseImageURL
        overviewImageURL = other.overviewImageURL
        audioPreviewURL = other.audioPreviewURL
        videoPreviewURL = other.videoPreviewURL
        vendorIconURL = other.vendorIconURL
        vendorHudURL = other.vendorHudURL

        // Because mediaAssets is @Ignore, this only changes the in-memory object and is not
        // persisted.
        mediaAssets = other.mediaAssets

        // A null incoming market keeps the current one, and the play state and session fields
        // below follow the same rule. As a result, this method can never clear these fields.
        other.market?.run {
            this@TourMetadata.market = this
        }
        other.playState?.run {
            this@TourMetadata.playState = this
        }

        other.sessionIdentifier?.run {
            this@TourMetadata.sessionIdentifier = this
        }
        other.sessionStartedAt?.run {
            this@TourMetadata.sessionStartedAt = this
        }
        other.sessionUpdatedAt?.run {
            this@TourMetadata.sessionUpdatedAt = this
        }

        // An empty incoming list is treated as absent, and the existing revisions are kept. The
        // other collections follow the same rule, so this method cannot empty them.
        if ( other.revisions.isNotEmpty() )
        {
            // Clearing and then adding replaces the contents while keeping the same RealmList
            // instance.
            revisions.clear()
            revisions.addAll(other.revisions)
        }

        if (other.venues.isNotEmpty())
        {
            venues.clear()
            venues.addAll(other.venues)
        }

        if (other.categories.isNotEmpty())
        {
            categories.clear()
            categories.addAll(other.categories)
        }

        if (other.listings.isNotEmpty())
        {
            listings.clear()
            listings.addAll(other.listings)
        }

        if (other.actionItems.isNotEmpty())
        {
            actionItems.clear()
            actionItems.addAll(other.actionItems)
        }
    }

    companion object {
        private val TAG = TourMetadata::class.java.simpleName
        fun getTypeAdapter(): JsonDeserializer<TourMetadata> {
            return object : JsonDeserializer<TourMetadata> {
                override fun deserialize(
                    json: JsonElement?,
                    typeOfT: Type?,
                    context: JsonDeserializationContext?
                ): TourMetadata? {
                    // The result stays null when the element is null or is not a JSON object.
                    var tour: TourMetadata? = null

                    if (json != null && json.isJsonObject) {
                        val obj = json.asJsonObject

                        //MEDIA ASSETS
                        val assets = obj.getAsJsonArray("media_assets")?.mapNotNull {
                            // Entries that deserialize to null are dropped, and a missing array
                            // gives an empty list through orEmpty.
                            context?.deserialize<MediaAsset>(it, MediaAsset::class.java)
                        }.orEmpty()

                        // Each URL comes from the asset matching both usage and type. If no asset
                        // matches, the field is null, and properties such as previewMediaType then
                        // see no preview.
                        val browseImage = MediaAsset.assetForUsage(assets, MediaAsset.Usage.LIST, MediaAsset.AssetType.IMAGE)?.url
                        val overviewImage = MediaAsset.assetForUsage(assets, MediaAsset.Usage.HERO, MediaAsset.AssetType.IMAGE)?.url
                        val audioPreview = MediaAsset.assetForUsage(assets, MediaAsset.Usage.AUDIO_PREVIEW, MediaAsset.AssetType.AUDIO)?.url
                        val videoPreview = MediaAsset.assetForUsage(assets, MediaAsset.Usage.VIDEO_PREVIEW, MediaAsset.AssetType.VIDEO)?.url
                        val vendorIcon = MediaAsset.assetForUsage(assets, MediaAsset.Usage.VENDOR_LOGO, MediaAsset.AssetType.IMAGE)?.url
                        val vendorHud = MediaAsset.assetForUsage(assets, MediaAsset.Usage.VENDOR_LAUNCH, MediaAsset.AssetType.HTML)?.url

                        //VENUES
                        val venues = obj.getAsJsonArray("venues").mapNotNull {
                            // Entries that deserialize to null are dropped.
                            context?.deserialize<Venue>(it, Venue::class.java)
                        }
                        // Copied into a RealmList because the constructor expects that type for
                        // its relationship fields.
                        val realmVenues = RealmList<Venue>()
                        realmVenues.addAll(venues)

                        //REVISIONS
                        val revisions = obj.getAsJsonArray("revisions").mapNotNull {
                            context?.deserialize<TourRevision>(
                                it,
                                TourRevision::class.java
                            )
                        }
                        // Same copy into a RealmList as for venues.
                        val realmRevisions = RealmList<TourRevision>()
                        realmRevisions.addAll(revisions)

                        // mediaAssets is not passed here, so the new object keeps an empty list,
                        // and the asset information survives only in the URL fields. A missing id
                        // becomes "". featuredSortOrder may be null, and featuredItem treats null
                        // as 0.
                        tour = TourMetadata(
                            id = obj.get("id")?.asString ?: "",
                            market = context?.deserialize<Market>(
                                obj.getAsJsonObject("market"),
                                Market::class.java
                            ),
                            name = obj.get("name").asString,
                            slug = obj.get("slug")?.asString,
                            nutshell = obj.get("nutshell")?.asString,
                            credits = obj.get("credits")?.asString,
                            about = obj.get("about")?.asString,
                            tips = if (obj.has("tips")) obj.get("tips").asString else null,
                            tintColorRaw = obj.get("tint_color")?.asString
                                ?: Constants.DETOUR_DEFAULT_COLOR_STRING,
                            promotionTypeRaw = obj.get("promotion_type")?.asString ?: "unknown",
                            featuredSortOrder = obj.get("featured_sort_order")?.asInt,
                            publishingStateRaw = obj.get("publishing_state")?.asString ?: "unknown",
                            shareUrl = obj.get("share_url")?.asString,
                            mobileProductId = obj.get("mobile_product_id")?.asString,
                            revisions = realmRevisions,
                            venues = realmVenues,
                            firstPublishedDate = context?.deserialize<Date>(
                                obj.get("first_published_at"),
                                Date::class.java
                            ),
                            isRemotePlaybackAllowed = obj.get("is_remote_playback_allowed")?.asBoolean
                                ?: false,
                            publisher = context?.deserialize<Publisher>(
                                obj.getAsJsonObject("publisher"),
                                Publisher::class.java
                            ),
                            browseImageURL = browseImage,
                            overviewImageURL = overviewImage,
                            audioPreviewURL = audioPreview,
                            videoPreviewURL = videoPreview,
                            vendorIconURL = vendorIcon,
                            vendorHudURL = vendorHud
                        )
                    }

                    // The caller receives null for input that is not an object.
                    return tour
                }
            }
        }
    }
}
