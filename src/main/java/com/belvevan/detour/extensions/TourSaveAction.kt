/*
 * Actions chosen by saveActionForOwnership for a tour.
 */
package com.belvevan.detour.extensions

/**
 * Save Actions
 */
enum class TourSaveAction {
  SAVE,
  OPEN,
  NONE
}
