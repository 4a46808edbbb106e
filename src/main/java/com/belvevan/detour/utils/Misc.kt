/*
 * Numeric helpers: a Long sum over arrays and a builder for clamped linear ramp functions.
 */
package com.belvevan.detour.utils

/**
 * Returns 0 for an empty array.
 */
fun <T> Array<out T>.sumByLong(selector: (T) -> Long): Long {
    var sum = 0L
    for (element in this) {
        sum += selector(element)
    }
    return sum
}

/**
 * Example: slideGenerator(0f, 0f, 1f, 10f) maps -1 to 0, 0.25 to 2.5 and 2 to 10.
 */
fun slideGenerator(startSlide: Float, initialValue: Float, endSlide: Float, finalValue: Float): (Float) -> Float {
    val slope = (finalValue - initialValue) / (endSlide - startSlide)
    val lineEquation = { x: Float -> slope * (x - startSlide) + initialValue }

    return { x: Float ->
        when {
            // x equal to startSlide returns initialValue directly.
            x <= startSlide -> initialValue
            x > endSlide -> finalValue
            else -> lineEquation(x)
        }
    }
}
