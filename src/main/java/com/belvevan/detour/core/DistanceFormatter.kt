package com.belvevan.detour.core

/**
 * Metres below one kilometre, kilometres with one decimal above. Below ten metres, closer than a
 * location fix can tell, the result is empty and callers show "here" or nothing.
 */
object DistanceFormatter {
    private const val HERE_DISTANCE = 10

    fun format(meters: Int): String = when {
        meters < HERE_DISTANCE -> ""
        meters < 1000 -> "$meters m"
        else -> String.format("%.1f km", meters / 1000.0)
    }
}
