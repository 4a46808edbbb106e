/*
 * Converts a millisecond count to seconds; 1500 becomes 1.5.
 */
package com.belvevan.detour.extensions

object TimeIntervalUtils {
  fun fromMilliseconds(t: Int): Double {
    return t / 1000.0
  }
}
