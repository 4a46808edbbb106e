/*
 * A closed set of singleton values naming where a detail selection came from, each with a fixed
 * snake_case rawValue; a when over this type needs no else branch.
 */
package com.belvevan.detour.model

sealed class DetailSelectionSource(val rawValue: String) {
  object None: DetailSelectionSource("none")
  object TourList: DetailSelectionSource("tour_list")
  object Featured: DetailSelectionSource("featured")
  object MarketMap: DetailSelectionSource("market_map")
  object Collection: DetailSelectionSource("collection")
  object TourDetail: DetailSelectionSource("tour_detail")
  object Search: DetailSelectionSource("search")
  object Home: DetailSelectionSource("home")
  object Notification: DetailSelectionSource("notification")
}
