/*
 * Maps raw promotion strings to constants; fromRawValue needs an exact match and returns UNKNOWN
 * for anything else.
 */
package com.belvevan.detour.apiclient.models

enum class PromotionType(val rawValue: String) {
    UNKNOWN("unknown"),
    UNLISTED("unlisted"),
    UNPROMOTED("unpromoted"),
    PROMOTED("promoted"),
    FEATURED("featured");

    companion object {
        private val map = PromotionType.values().associateBy(PromotionType::rawValue)
        fun fromRawValue(rawValue: String) = map[rawValue] ?: UNKNOWN
    }
}
