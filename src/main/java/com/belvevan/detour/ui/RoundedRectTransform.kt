/*
 * A Picasso transformation that paints the source through a clamped BitmapShader into a new
 * ARGB_8888 bitmap of the same size, filling only a rounded rectangle so the corners stay
 * transparent.
 */
package com.belvevan.detour.ui

import android.graphics.Bitmap
import android.graphics.BitmapShader
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.RectF
import android.graphics.Shader
import com.squareup.picasso.Transformation

class RoundedRectTransform(val cornerRadius: Float) : Transformation {
    override fun key(): String {
        // The key includes the radius, so results for different radii are cached separately.
        return "$TAG-$cornerRadius"
    }

    override fun transform(source: Bitmap): Bitmap {
        val width = source.width
        val height = source.height
        val output = Bitmap.createBitmap(width,
                height, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(output)

        val paint = Paint()
        paint.isAntiAlias = true
        val shader = BitmapShader(source, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP)
        paint.shader = shader

        canvas.drawRoundRect(RectF(0f, 0f, width.toFloat(), height.toFloat()), cornerRadius, cornerRadius, paint)

        // Picasso expects the source to be recycled when a different bitmap is returned.
        source.recycle()

        return output
    }

    companion object {
        private const val TAG = "RoundedRectTransform"
    }
}
