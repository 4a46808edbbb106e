/*
 * Maps deep-link action strings to enum constants through a lookup table built once.
 */
package com.belvevan.detour.core

enum class DeepLinkAction(val rawValue: String) {
  // Fallback for unrecognised raw values
  UNKNOWN("unknown"),

  ACQUIRE("acquire"),
  REFERRAL("refer"),
  STORE("store"),
  TOUR_PICKER("tour_picker"),
  TOUR_PLAYER("tour_player");

  companion object {
    private val map = DeepLinkAction.values().associateBy(DeepLinkAction::rawValue)
    /**
     * Unmatched strings, including case variants, return UNKNOWN instead of throwing.
     */
    fun fromRawValue(rawValue: String) = map[rawValue] ?: UNKNOWN
  }
}
