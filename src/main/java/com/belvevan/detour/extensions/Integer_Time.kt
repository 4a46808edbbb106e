package com.belvevan.detour.extensions

import java.util.Date
import java.util.Locale

/**
 * Returns a localized string of this Duration, using the correct pluralization and style.
 */
fun Int.durationString(locale: Locale? = null): String
{
    /* Convert from minutes to milliseconds */
    val minuteInMilliseconds = 60 * 1000
    // The receiver counts minutes: 90 becomes Date(5,400,000), an offset from the epoch.
    val components = TimeFormatter.time.calculatePreciseDuration(Date((this * minuteInMilliseconds).toLong()))
    return TimeFormatter.time.format(components)
}
