/*
 * Crops a bitmap to its centered square and redraws it onto a new ARGB_8888 bitmap through an
 * anti-aliased shader, as a Picasso transformation.
 */
package com.belvevan.detour.ui

import android.graphics.Bitmap
import android.graphics.BitmapShader
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.RectF
import android.graphics.Shader

import com.squareup.picasso.Transformation

class CenterSquareTransform : Transformation {
    companion object {
        private val TAG = CenterSquareTransform::class.java.simpleName
    }

    override fun transform(source: Bitmap): Bitmap {
        val width = source.width
        val height = source.height
        val dimension = Math.min(width, height)
        val tempBitmap: Bitmap
        // The offsets center the crop. A 400x300 source gives a 300 px square starting at x 50, y
        // 0.
        val squareBitmap = Bitmap.createBitmap(source,
                (width - dimension) / 2, (height - dimension) / 2, dimension, dimension)
        tempBitmap = Bitmap.createBitmap(dimension, dimension, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(tempBitmap)

        val paint = Paint().apply {
            isAntiAlias = true
            shader = BitmapShader(squareBitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP)
        }
        canvas.drawRect(RectF(0f, 0f, dimension.toFloat(), dimension.toFloat()), paint)

        // createBitmap can return the source itself when the crop covers all of it, so the
        // intermediate is only recycled when it is a separate bitmap.
        if (squareBitmap != source) {
            squareBitmap.recycle()
        }

        // Picasso expects the input to be recycled when a new bitmap is returned.
        source.recycle()
        return tempBitmap
    }

    /**
     * The fixed class name is the key, so every instance shares one cache key.
     */
    override fun key() = TAG
}
