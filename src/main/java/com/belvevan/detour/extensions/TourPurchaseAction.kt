/*
 * Actions chosen by purchaseActionForOwnership for a tour.
 */
package com.belvevan.detour.extensions

/**
 * Purchase Actions
 */
enum class TourPurchaseAction {
  FREE,
  PURCHASE,
  OPEN,
}
