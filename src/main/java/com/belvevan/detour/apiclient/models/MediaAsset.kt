/*
 * Gson-mapped description of one media file whose raw strings are turned into enums on each read.
 * Unrecognised or null raw values fall back to UNKNOWN, or to ANY for platform, so the derived
 * enums are never null. The companion lookup filters a list by the derived type and usage and
 * returns the first match.
 */
package com.belvevan.detour.apiclient.models

import com.google.gson.annotations.SerializedName

data class MediaAsset(
        var id: String = "",
        @SerializedName("platform") var platformRaw: String? = null,
        @SerializedName("asset_type") var assetTypeRaw: String? = null,
        @SerializedName("usage") var usageRaw: String? = null,
        @SerializedName("sort_order") var sortOrder: Int = 0,
        var url: String? = null
) {
    val platform: Platform
        get() = when (platformRaw) {
            "web" -> Platform.WEB
            "mobile" -> Platform.MOBILE
            else -> Platform.ANY
        }

    val assetType: AssetType
        get() = when (assetTypeRaw) {
            "image" -> AssetType.IMAGE
            "video" -> AssetType.VIDEO
            "audio" -> AssetType.AUDIO
            "html" -> AssetType.HTML
            else -> AssetType.UNKNOWN
        }

    val usage: Usage
        get() = when (usageRaw) {
            "hero" -> Usage.HERO
            "audio_preview" -> Usage.AUDIO_PREVIEW
            "video_preview" -> Usage.VIDEO_PREVIEW
            "vendor_logo" -> Usage.VENDOR_LOGO
            "vendor_launch" -> Usage.VENDOR_LAUNCH
            "list" -> Usage.LIST
            else -> Usage.UNKNOWN
        }

    enum class Platform {
        MOBILE,
        WEB,
        ANY
    }

    enum class Usage {
        UNKNOWN,
        HERO,
        LIST,
        AUDIO_PREVIEW,
        VIDEO_PREVIEW,
        VENDOR_LOGO,
        VENDOR_LAUNCH
    }

    enum class AssetType {
        UNKNOWN,
        IMAGE,
        VIDEO,
        AUDIO,
        HTML
    }

    companion object {
        /**
         * Returns the first asset in the list's given order that matches both type and usage, or
         * null when none match or the list is empty; sortOrder plays no part.
         */
        fun assetForUsage(mediaAssets: List<MediaAsset>, usage: Usage, type: AssetType): MediaAsset? {
            return mediaAssets
                .filter { it.assetType == type && it.usage == usage }
                .firstOrNull()
        }
    }
}
