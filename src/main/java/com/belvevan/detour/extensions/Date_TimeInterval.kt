/*
 * Gives the signed gap from another date in whole seconds, truncating leftover milliseconds.
 */
package com.belvevan.detour.extensions

import java.util.Date
import java.util.concurrent.TimeUnit

fun Date.timeIntervalSince(other: Date): Long
{
    val difference = this.time - other.time
    return TimeUnit.MILLISECONDS.toSeconds(difference)
}
