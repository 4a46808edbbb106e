/*
 * Builds a hero-image FeaturedItem for a market from its id and hero image URI, tagged UNKNOWN.
 */
package com.belvevan.detour.model

import com.belvevan.detour.apiclient.models.FeaturedItem
import com.belvevan.detour.apiclient.models.Market

fun Market.placeholderFeaturedItem(): FeaturedItem {
  return FeaturedItem(
    itemId = this.id,
    itemType = FeaturedItem.ItemType.HERO_IMAGE,
    imageUri = this.heroImageUri,
    tag = FeaturedItem.FeaturedItemTag.UNKNOWN
  )
}
