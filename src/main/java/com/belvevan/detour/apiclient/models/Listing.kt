/*
 * Holds one listing as a Realm object whose fields Gson fills by the serialized JSON names, and
 * derives typed values from those raw fields. The derived values are URIs parsed from URL strings,
 * a Location and Position built from the coordinates, a publication check against the current
 * time, a local hero image path under the tour's listing directory, a decoded nearby region and a
 * scene duration. Each derived value is a getter, so it is recomputed on every access from the
 * stored fields. ListingType turns the raw type string into a case that also supplies a UI title
 * and icon.
 */
package com.belvevan.detour.apiclient.models

import android.content.res.Resources
import android.location.Location
import android.net.Uri
import com.belvevan.detour.R
import com.belvevan.detour.extensions.appendingPathComponent
import com.belvevan.detour.extensions.toPosition
import com.belvevan.detour.service.TourController
import com.belvevan.engine.geometry.Shape
import com.belvevan.engine.json.JSONCoder
import com.google.gson.annotations.SerializedName
import io.realm.RealmList
import io.realm.RealmObject
import io.realm.annotations.Ignore
import io.realm.annotations.PrimaryKey
import java.net.URI
import java.util.Date
import java.util.Locale

@Suppress("unused")
open class Listing(
        @PrimaryKey
        var id: String = "",

        @SerializedName("audio_preview_url")
        var audioPreviewUrlString: String? = null,
        @SerializedName("created_at")
        var createdAt: Date? = null,
        var duration: Int? = null,
        @SerializedName("featured_sort_order")
        var featuredSortOrder: Int? = null,
        @SerializedName("highlight_sort_order")
        var highlightSortOrder: Int? = null,
        var floor: Int? = null,
        @SerializedName("hero_image_url")
        var heroImageUrlString: String? = null,
        var latitude: Double? = null,
        @SerializedName("listing_type")
        var listingTypeRaw: String? = null,
        var longitude: Double? = null,
        var name: String? = null,
        @SerializedName("nearby_enabled")
        var nearbyEnabled: Boolean? = null,
        @SerializedName("nearby_region")
        var nearbyRegionData: RealmString? = null,
        @SerializedName("published_at")
        var publishedAt: Date? = null,
        @SerializedName("published_until")
        var publishedUntil: Date? = null,
        @SerializedName("is_archived")
        var isArchived: Boolean? = null,
        @SerializedName("video_url")
        var videoUrlString: String? = null,
        @SerializedName("web_url")
        var webUrlString: String? = null,

        @Ignore
        var playlist: List<String> = emptyList(),

        var childListings: RealmList<Listing> = RealmList(),

        @SerializedName("scene_id")
        var sceneId: String? = null,
        @SerializedName("tour_id")
        var tourId: String? = null,
        var tour: TourMetadata? = null,

        @SerializedName("media_assets")
        @Ignore
        var mediaAssets: List<MediaAsset> = emptyList(),

        @SerializedName("category_ids")
        @Ignore
        var categoryIds: List<String> = emptyList(),
        var categories: RealmList<Category> = RealmList(),


        // Localization
        @SerializedName("locale")
        var localeRaw: String? = null,

        @SerializedName("description_long")
        var descriptionLong: String? = null,
        @SerializedName("description_short")
        var descriptionShort: String? = null,
        @SerializedName("description_location")
        var descriptionLocation: String? = null,

        var transcript: String? = null) : RealmObject() {


    val audioPreview: Uri?
        get() = if (audioPreviewUrlString != null) Uri.parse(audioPreviewUrlString) else null

    // A null raw type and an unrecognised one both end up as Unknown: for example "podcast" misses
    // the lookup map and falls back.
    val listingType: ListingType
        get() = ListingType.fromRawValue(listingTypeRaw ?: ListingType.Unknown.rawValue)

    val heroImageUri: Uri?
        get() = if (heroImageUrlString != null) Uri.parse(heroImageUrlString) else null

    val videoUri: Uri?
        get() = if (videoUrlString != null) Uri.parse(videoUrlString) else null

    val webUri: Uri?
        get() = if (webUrlString != null) Uri.parse(webUrlString) else null

    // The floor is copied from the listing's own floor field, so it is null whenever the listing
    // has no floor.
    val position: com.belvevan.engine.geometry.Position
        get() = location.toPosition().also { it.floor = floor }

    // A missing coordinate becomes 0.0 instead of failing, so a listing without latitude or
    // longitude yields a point on the equator or prime meridian.
    val location: Location
        get() = Location("Listing").apply {
            latitude = this@Listing.latitude ?: 0.0
            longitude = this@Listing.longitude ?: 0.0
        }

    val isPublished: Boolean
        get() {
            val now = Date()

            // A listing with no publish start date is never treated as published.
            val publishedAt = this.publishedAt ?: return false
            val publishedUntil = this.publishedUntil

            // The window includes its start and excludes its end: with publishedAt 10:00 and
            // publishedUntil 12:00, the check is true at 10:00 and false at 12:00. With no end
            // date the listing stays published from its start onward.
            return when {
                publishedUntil != null -> publishedAt <= now && now < publishedUntil
                else -> publishedAt <= now
            }
        }

    // Requires tour to be set; the non-null assertion throws if it is missing. The listing id is
    // appended as a path component under the tour's listing directory.
    val directoryURI: URI
        get() = tour!!.listingDirectoryURI.appendingPathComponent(id, true)

    val localHeroImageUri: Uri?
        get() {
            val heroImageUri = heroImageUri ?: return null
            // Only the last path segment of the remote URL is kept. For example, a hero URL ending
            // in /images/hero.jpg maps to hero.jpg inside directoryURI, so this also depends on
            // tour being present.
            val filename = heroImageUri.lastPathSegment ?: return null
            val localFileURI = directoryURI.appendingPathComponent(filename, false)
            return Uri.parse(localFileURI.toString())
        }

    val nearbyRegion: Shape?
        get() {
            val data = nearbyRegionData ?: return null
            val shapeJson = data.value ?: return null

            // The region is stored as a JSON string wrapped in RealmString and decoded on every
            // access. Shape is registered with the coder before decoding.
            val coder = JSONCoder(shapeJson)
            coder.registerType(Shape::class.java)
            return coder.decodeObjectOfType(Shape::class.java)
        }

    val sceneDuration: Double?
        get() {
            val sceneId = this.sceneId ?: return null
            // Only Scene listings have a duration. Other types return null even when a sceneId is
            // present.
            if (listingType != ListingType.Scene) {
                return null
            }
            // Looks up the scene by its base identifier in the device's default locale, and yields
            // null when no scene matches.
            return TourController.sceneForBaseIdentifier(sceneId, Locale.getDefault())?.estimatedDuration()
        }

    enum class ListingType(val rawValue: String) {
        Unknown("unknown"),

        Navigation("navigation"),
        Playlist("playlist"),
        Video("video"),
        Web("web"),

        Scene("scene"),
        Highlight("highlight");

        /**
         * Only Navigation, Web, Scene and Video have a call-to-action title; every other case
         * returns null.
         */
        fun title(resources: Resources): String? {
            return when(this){
                Navigation -> resources.getString(R.string.call_to_action_navigation_title)
                Web -> resources.getString(R.string.call_to_action_web_title)
                Scene -> resources.getString(R.string.call_to_action_scene_title)
                Video -> resources.getString(R.string.call_to_action_video_title)
                else -> null
            }
        }

        /**
         * Cases without their own icon fall back to the close icon rather than returning nothing.
         */
        fun drawableRef(): Int {
            return when(this){
                Navigation -> R.drawable.ic_navigation_arrow_black_24dp
                Web -> R.drawable.ic_share_24dp_black
                Scene -> R.drawable.ic_play_24dp_black
                Video -> R.drawable.ic_video_camera_black
                else -> R.drawable.ic_close_black_24dp
            }
        }

        companion object {
            /**
             * Built once from every case's raw value, so each lookup is a single map access.
             */
            private val map = values().associateBy { it.rawValue }

            fun fromRawValue(rawValue: String): ListingType = map[rawValue] ?: ListingType.Unknown
        }
    }
}
