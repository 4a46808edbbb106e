/*
 * Draws a circular status marker whose shape depends on a three-state chapter status: a tinted
 * ring for upcoming, a background lower half-disc with a ring and centre dot for current, and a
 * background disc with a stroked line for completed. Colours, ring width and the initial status
 * come from XML attributes in init. Setting currentStatus restyles the shared tint paint and
 * schedules a redraw. Layout callbacks store the view's size in bounds, and onDraw copies it into
 * paintBounds before the draw helpers shrink that copy step by step.
 */
package com.belvevan.detour.ui

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View
import com.belvevan.detour.R
import com.belvevan.detour.utils.Constants

class ChapterStatusView
@JvmOverloads

constructor(context: Context, attributeSet: AttributeSet)
    : View(context, attributeSet) {

    enum class ChapterStatus(val value: Int) {
        UPCOMING(0), CURRENT(1), COMPLETED(2);

        companion object {
            private val map = ChapterStatus.values().associateBy(ChapterStatus::value)
            /**
             * Maps the integer from the chapterStatus attribute back to a status; any unknown
             * integer, such as 7, falls back to UPCOMING.
             */
            fun fromValue(type: Int) = map[type] ?: UPCOMING
        }
    }

    private val paint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val backgroundPaint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val ringWidth : Float
    private val bounds = RectF()
    private val paintBounds = RectF()
    // The setter keeps paint's colour in step, so a new tint shows on the next draw.
    var tintColor = 0
        set(value) {
            field = value
            paint.color = field
        }

    private val backgroundColor : Int
    private val chapterStatusValue: Int
    // The setter reapplies paint style through updatePaints before invalidating; the assignment in
    // init goes through this same setter.
    var currentStatus: ChapterStatus = ChapterStatus.UPCOMING
        set(status) {
            field = status
            updatePaints()
            invalidate()
            this.getClipBounds()
            requestLayout()
        }

    init {
        val ta = context.theme.obtainStyledAttributes(attributeSet, R.styleable.ChapterStatusView, 0, 0)
        // Recycling in finally releases the TypedArray even if a read throws.
        try {
            tintColor = ta.getColor(R.styleable.ChapterStatusView_tintColor,
                    Constants.DETOUR_DEFAULT_COLOR)
            backgroundColor = ta.getColor(R.styleable.ChapterStatusView_backgroundColor, Color.WHITE)
            chapterStatusValue = ta.getInteger(R.styleable.ChapterStatusView_chapterStatus, 0)
            // The dimension is in pixels with a default of 1; it must be read before currentStatus
            // is assigned below, because the setter's updatePaints uses it for the completed
            // stroke width.
            ringWidth = ta.getDimension(R.styleable.ChapterStatusView_ringWidth, 1f)
        } finally {
            ta.recycle()
        }

        currentStatus = ChapterStatus.fromValue(chapterStatusValue)

        backgroundPaint.style = Paint.Style.FILL
        backgroundPaint.color = backgroundColor
    }

    override fun onDraw(canvas: Canvas ?) {
        super.onDraw(canvas)
        if (canvas == null) return
        // The copy is reset every frame because the draw helpers inset paintBounds in place;
        // without this the shapes would shrink on each redraw.
        paintBounds.set(bounds)
        when (currentStatus) {
            ChapterStatus.UPCOMING -> {
                drawUpcoming(canvas)
            }

            ChapterStatus.CURRENT -> {
                drawCurrent(canvas)
            }
            ChapterStatus.COMPLETED -> {
                drawCompleted(canvas)
            }
        }

    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)

        // Bounds always start at the origin, so the draw helpers can treat right and bottom as
        // width and height.
        bounds.left = 0f
        bounds.top = 0f
        bounds.right = w.toFloat()
        bounds.bottom = h.toFloat()
    }



    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        super.onLayout(changed, left, top, right, bottom)

        bounds.left = 0f
        bounds.top = 0f
        bounds.right = (right - left).toFloat()
        bounds.bottom = (bottom - top).toFloat()
    }

    private fun updatePaints() {
        when(currentStatus) {
            ChapterStatus.UPCOMING, ChapterStatus.CURRENT -> {
                paint.style = Paint.Style.FILL
            }
            ChapterStatus.COMPLETED -> {
                paint.style = Paint.Style.STROKE
                paint.strokeCap = Paint.Cap.ROUND
                paint.strokeJoin = Paint.Join.ROUND
                // The line is slightly thinner than the ring; for example, ringWidth 4 gives a 3.6
                // stroke.
                paint.strokeWidth = ringWidth * 0.9f
            }
        }
    }

    private fun drawUpcoming(canvas: Canvas) {
        // A tint disc inset by twice ringWidth, covered by a background disc another ringWidth in,
        // leaves a tinted ring; for a 40x40 view with ringWidth 2 the ovals span 4..36 and 6..34.
        paintBounds.inset(ringWidth * 2, ringWidth * 2)
        canvas.drawOval(paintBounds, paint)

        paintBounds.inset(ringWidth, ringWidth)
        canvas.drawOval(paintBounds, backgroundPaint)
    }

    private fun drawCurrent(canvas: Canvas) {
        // A 180 degree sweep clockwise from the 3 o'clock direction, with useCenter, fills the
        // lower half of the full oval in the background colour.
        canvas.drawArc(paintBounds, 0f, 180f, true,backgroundPaint)

        // Three nested ovals, each ringWidth further in, alternate tint, background and tint to
        // give an outer ring plus an inner dot; with ringWidth 2 on 40x40 they span 2..38, 4..36
        // and 6..34.
        paintBounds.inset(ringWidth, ringWidth)
        canvas.drawOval(paintBounds, paint)

        paintBounds.inset(ringWidth, ringWidth)
        canvas.drawOval(paintBounds, backgroundPaint)

        paintBounds.inset(ringWidth, ringWidth)
        canvas.drawOval(paintBounds, paint)
    }

    private fun drawCompleted(canvas: Canvas) {
        canvas.drawOval(paintBounds, backgroundPaint)

        val path = Path()
        // Vertices are fractions of right and bottom, which equal width and height because bounds
        // start at 0; on a 40x40 view the line starts at (12.5, 19.32).
        path.moveTo(paintBounds.right * 0.3125f, paintBounds.bottom * 0.483f)
        path.lineTo(paintBounds.right * 0.4125f, paintBounds.bottom * 0.583f)
        path.lineTo(paintBounds.right * 0.68325f, paintBounds.bottom * 0.3375f)

        canvas.drawPath(path, paint)
    }

    // Returns ringWidth in pixels as read from the attributes.
    fun getWidth_2() : Float {
        return ringWidth
    }
}
