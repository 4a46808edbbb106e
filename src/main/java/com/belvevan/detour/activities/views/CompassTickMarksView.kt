package com.belvevan.detour.activities.views

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View

/**
 * A ring of tick marks around the compass, every 10 degrees, with longer marks every 90. rotate
 * turns the ring about the view's centre; the view itself does not move.
 */
class CompassTickMarksView
@JvmOverloads
constructor(context: Context, attributeSet: AttributeSet? = null, defStyleAttr: Int = 0)
    : View(context, attributeSet, defStyleAttr) {

    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = Color.WHITE
        style = Paint.Style.STROKE
        strokeCap = Paint.Cap.ROUND
    }

    private var degrees: Double = 0.0

    /**
     * Sets the ring's rotation (clockwise, in degrees) and redraws it.
     */
    fun rotate(degrees: Double) {
        if (degrees == this.degrees) return
        this.degrees = degrees
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)

        val contentWidth = width - paddingLeft - paddingRight
        val contentHeight = height - paddingTop - paddingBottom
        val radius = Math.min(contentWidth, contentHeight) / 2f
        if (radius <= 0f) return

        val centerX = paddingLeft + contentWidth / 2f
        val centerY = paddingTop + contentHeight / 2f
        val minorLength = radius * 0.08f
        val majorLength = radius * 0.16f

        canvas.save()
        canvas.rotate(degrees.toFloat(), centerX, centerY)
        for (tick in 0 until TICK_COUNT) {
            val isMajor = tick % (TICK_COUNT / 4) == 0
            paint.strokeWidth = Math.max(1f, radius * if (isMajor) 0.03f else 0.015f)
            val length = if (isMajor) majorLength else minorLength
            // Marks are drawn upwards from the centre and turned into place.
            canvas.drawLine(centerX, centerY - radius + paint.strokeWidth, centerX, centerY - radius + paint.strokeWidth + length, paint)
            canvas.rotate(360f / TICK_COUNT, centerX, centerY)
        }
        canvas.restore()
    }

    companion object {
        private const val TICK_COUNT = 36
    }
}
