/*
 * Renders the map marker vector drawable, tinted with a given colour, into a new square bitmap of
 * size pixels per side.
 */
package com.belvevan.detour.utils

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.LightingColorFilter
import android.support.annotation.ColorInt
import android.support.graphics.drawable.VectorDrawableCompat
import com.belvevan.detour.R

object MapMarkerGenerator {
    fun getMarkerIcon(context: Context, @ColorInt tintColor: Int, size: Int): Bitmap {
        val vectorDrawable = VectorDrawableCompat.create(context.resources, R.drawable.mini_map_marker, null)
        // Mutating gives this drawable its own state, so the colour filter does not leak into
        // other users of the same resource.
        vectorDrawable?.mutate()
        // A white multiplier keeps each source channel unchanged and the tint is added on top,
        // clamped to 255, so black areas take the tint and white stays white.
        val filter = LightingColorFilter(0xFFFFFFFF.toInt(), tintColor)
        vectorDrawable?.colorFilter = filter
        val bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        vectorDrawable?.setBounds(0, 0, canvas.width, canvas.height)
        // If the drawable cannot be created, the safe calls skip drawing and a transparent bitmap
        // is returned.
        vectorDrawable?.draw(canvas)

        return bitmap
    }
}
