/*
 * Extensions on TourMetadata that turn an optional Ownership into the purchase or save action to
 * offer, and look up the stored price. The purchase choice also reads the current user's tour
 * credits.
 */
package com.belvevan.detour.extensions

import com.belvevan.detour.apiclient.models.Ownership
import com.belvevan.detour.apiclient.models.Ownership.OwnershipType
import com.belvevan.detour.apiclient.models.TourMetadata
import com.belvevan.detour.core.UserClient
import com.belvevan.detour.iab.IabManager
import com.belvevan.detour.iab.ProductStore

val TourMetadata.apiProduct: IabManager.APIProduct
  get() = IabManager.APIProduct.TourProduct(id, mobileProductId, name)

fun TourMetadata.purchaseActionForOwnership(ownership: Ownership?): TourPurchaseAction {
  val product = apiProduct
  val available = availableCredits()

  return when {
    // Ownership at PERMANENT or any later OwnershipType wins before credits or purchase rules are
    // checked.
    ownership != null && ownership.ownershipType >= OwnershipType.PERMANENT -> TourPurchaseAction.OPEN
    // PURCHASE only when a purchase is required and the credits cannot cover the product;
    // otherwise FREE, including when credits suffice.
    isPurchaseRequired && !product.canPurchaseWithCredits(available) -> TourPurchaseAction.PURCHASE
    else -> TourPurchaseAction.FREE
  }
}

fun TourMetadata.saveActionForOwnership(ownership: Ownership?): TourSaveAction {
  // Any ownership other than SYNC gives NONE; with no ownership, SAVE only when a purchase is
  // required.
  return when (ownership?.ownershipType) {
    OwnershipType.SYNC -> TourSaveAction.OPEN
    null -> when {
      isPurchaseRequired -> TourSaveAction.SAVE
      else -> TourSaveAction.NONE
    }
    else -> TourSaveAction.NONE
  }
}

fun TourMetadata.formattedPrice(): String? {
  return mobileProductId?.let {
    ProductStore.getProduct(it)?.price
  }
}

/**
 * A null current user counts as zero credits.
 */
private fun availableCredits(): Int {
  return UserClient.currentUser?.tourCredits ?: 0
}
