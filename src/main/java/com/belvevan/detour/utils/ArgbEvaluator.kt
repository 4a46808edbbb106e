/*
 * Blends two ARGB colors by a fraction, interpolating the colour channels in an approximate linear
 * space rather than directly in sRGB.
 */
package com.belvevan.detour.utils

import android.support.annotation.ColorInt

object ArgbEvaluator {
    @ColorInt
    fun evaluate(fraction: Float, @ColorInt startValue: Int, @ColorInt endValue: Int): Int {
        // Each channel is unpacked to a 0..1 float, e.g. 0xBA becomes 186/255.
        val startA = ((startValue shr 24) and 0xff) / 255f
        val startR = ((startValue shr 16) and 0xff) / 255f
        val startG = ((startValue shr 8) and 0xff) / 255f
        val startB = (startValue and 0xff) / 255f

        val endA = ((endValue shr 24) and 0xff) / 255f
        val endR = ((endValue shr 16) and 0xff) / 255f
        val endG = ((endValue shr 8) and 0xff) / 255f
        val endB = (endValue and 0xff) / 255f

        // convert from sRGB to linear
        val gamma = 2.2
        val inverseGamma = 1.0 / 2.2
        // Raising to 2.2 approximates the sRGB-to-linear curve; alpha is left linear.
        val startRc = Math.pow(startR.toDouble(), gamma).toFloat()
        val startGc = Math.pow(startG.toDouble(), gamma).toFloat()
        val startBc = Math.pow(startB.toDouble(), gamma).toFloat()

        val endRc = Math.pow(endR.toDouble(), gamma).toFloat()
        val endGc = Math.pow(endG.toDouble(), gamma).toFloat()
        val endBc = Math.pow(endB.toDouble(), gamma).toFloat()

        // compute the interpolated color in linear space
        var a = startA + fraction * (endA - startA)
        // Fraction 0 yields the start colour and 1 the end colour; values between mix
        // proportionally.
        var r = startRc + fraction * (endRc - startRc)
        var g = startGc + fraction * (endGc - startGc)
        var b = startBc + fraction * (endBc - startBc)

        // convert back to sRGB in the [0..255] range
        a *= 255.0f
        // Example: black to white at 0.5 gives linear 0.5, then 0.5^(1/2.2) ≈ 0.730, times 255 ≈
        // 186, so the result is 0xFFBABABA rather than a plain midpoint.
        r = Math.pow(r.toDouble(), inverseGamma).toFloat() * 255.0f
        g = Math.pow(g.toDouble(), inverseGamma).toFloat() * 255.0f
        b = Math.pow(b.toDouble(), inverseGamma).toFloat() * 255.0f

        // Alpha 255 shifted left 24 sets the sign bit, so opaque colours come back as negative
        // Ints, which is the normal ARGB form.
        return Math.round(a) shl 24 or (Math.round(r) shl 16) or (Math.round(g) shl 8) or Math.round(b)
    }
}
