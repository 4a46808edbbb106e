package com.belvevan.detour.model

import com.belvevan.detour.apiclient.models.FeaturedItem
import com.belvevan.detour.apiclient.models.Market

/**
 * Builds a hero-image item from the market's own id and heroImageUri, tagged UNKNOWN.
 */
fun Market.placeholderFeaturedItem(): FeaturedItem {
  return FeaturedItem(
    marketId = this.id,
    itemType = FeaturedItem.ItemType.HERO_IMAGE,
    backgroundUrl = this.heroImageUri,
    tag = FeaturedItem.FeaturedItemTag.UNKNOWN
  )
}
