package com.belvevan.detour.core

/**
 * Metres below one kilometre, kilometres with one decimal from there on.
 */
object DistanceFormatter {
    fun format(meters: Int): String = when {
        meters < 1000 -> "$meters m"
        else -> String.format("%.1f km", meters / 1000.0)
    }
}
