/*
 * Draws the theme's listDivider drawable along the bottom edge of each visible child except the
 * last adapter item, on top of the item content.
 */
package com.belvevan.detour.ui.recyclerview

import android.content.res.Resources
import android.graphics.Canvas
import android.support.annotation.Dimension
import android.support.v7.widget.RecyclerView

class LineSeparatorDecoration(val theme: Resources.Theme,
                              @Dimension(unit = Dimension.DP) val padding: Int,
                              @Dimension(unit = Dimension.DP) val lineHeight: Int) : RecyclerView.ItemDecoration() {
    override fun onDrawOver(c: Canvas?, parent: RecyclerView?, state: RecyclerView.State?) {
        if (parent == null) return
        (0 until parent.childCount).forEach { index ->
            val child = parent.getChildAt(index)

            /** Check that this view is not the last item */
            val adapterPosition = parent.getChildAdapterPosition(child)
            // With no adapter, itemCount is null and the comparison is false, so every positioned
            // child gets a divider.
            if (adapterPosition == -1 || (adapterPosition + 1) == parent.adapter?.itemCount) {
                return@forEach
            }

            // The divider is read from the theme once per child on each draw, and the TypedArray
            // is recycled right after the drawable is taken.
            val ta = theme.obtainStyledAttributes(intArrayOf(android.R.attr.listDivider))
            val divider = ta.getDrawable(0)
            ta.recycle()

            // For a child with left 0 and bottom 100, padding 16 and lineHeight 1 give bounds (16,
            // 99, right, 100).
            divider?.setBounds(
                    child.left + padding,
                    child.bottom - lineHeight,
                    child.right,
                    child.bottom
            )
            divider?.draw(c)
        }
    }
}
