package com.belvevan.detour.extensions

import android.graphics.Color

/**
 * Returns this color, with the HSV brightness value scaled by the specified factor.
 * */
fun Int.darken(factor: Float): Int {
    val hsl = FloatArray(3)
    Color.colorToHSV(this, hsl)
    // Only V changes: 0.8 gives 80% brightness and 0 gives black.
    hsl[2] = factor * hsl[2]
    return Color.HSVToColor(Color.alpha(this), hsl)
}

/**
 * Returns this color, with its alpha channel replaced by newAlpha (0 to 1).
 * */
fun Int.replaceAlpha(newAlpha: Float): Int {
    // newAlpha is not clamped; 0.5 truncates to alpha 127 (0x7F).
    return (this and 0x00FFFFFF) or ((newAlpha * 255.0f).toInt() shl 24)
}
