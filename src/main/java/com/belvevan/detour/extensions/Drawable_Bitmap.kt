/*
 * Turns any drawable into a bitmap, returning a bitmap drawable's own bitmap when it has one.
 */
package com.belvevan.detour.extensions

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable

fun Drawable.toBitmap(): Bitmap
{
    if (this is BitmapDrawable) {
        this.bitmap?.let { return it }
    }

    val bitmap = if (this.intrinsicWidth > 0 && this.intrinsicHeight > 0) {
        Bitmap.createBitmap(this.intrinsicWidth, this.intrinsicHeight, Bitmap.Config.ARGB_8888)
    } else {
        // Drawables without an intrinsic size get a 1x1 bitmap, since createBitmap rejects
        // non-positive dimensions.
        Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888)
    }

    val canvas = Canvas(bitmap)
    // Bounds must be set before drawing; they stretch the drawable over the whole bitmap.
    this.setBounds(0, 0, canvas.width, canvas.height)
    this.draw(canvas)
    return bitmap
}
