package com.belvevan.detour.activities.listings

import android.content.res.Resources
import android.graphics.Rect
import android.support.annotation.DimenRes
import android.support.v7.widget.RecyclerView
import android.view.View

class NearbyListingSeparation(val resources: Resources, @DimenRes val dimension: Int) : RecyclerView.ItemDecoration() {

    override fun getItemOffsets(outRect: Rect?, view: View?, parent: RecyclerView?, state: RecyclerView.State?) {

        val position = parent?.getChildAdapterPosition(view)
        // A view with no adapter position yet gets no offsets.
        if (position == null || position == RecyclerView.NO_POSITION) {
            return
        }
        val spacing = resources.getDimensionPixelSize(dimension)
        val lastIndex = parent.adapter.itemCount - 1
        // The first matching branch wins, so with one item, position 0 is also the last but gets
        // first-item spacing. A 16px dimension gives 16 left and 8 right there.
        when (position) {
            0 -> { // First one has normal spacing on the left, and half on the right
                outRect?.left = spacing
                outRect?.right = spacing / 2
            }
            lastIndex -> { // Last one has normal spacing on the right
                outRect?.right = spacing
            }
            else -> { // Everything else has no spacing on the left, and half on the right
                outRect?.left = 0
                outRect?.right = spacing / 2
            }
        }
    }
}
