/*
 * Adds extra bottom space under the last adapter item only, so the final row can scroll clear of
 * the list's lower edge.
 */
package com.belvevan.detour.ui.recyclerview

import android.content.res.Resources
import android.graphics.Rect
import android.support.annotation.DimenRes
import android.support.v7.widget.RecyclerView
import android.view.View

class BottomPaddingDecoration(val resources: Resources, @DimenRes val padding: Int) : RecyclerView.ItemDecoration() {
    override fun getItemOffsets(outRect: Rect?, view: View?, parent: RecyclerView?, state: RecyclerView.State?) {
        // -1 is RecyclerView.NO_POSITION, which a view being removed or not yet bound can report;
        // such views get no offset.
        parent?.getChildAdapterPosition(view)?.takeUnless{it == -1}?.let {
            parent.adapter.let { adapter ->
                if (it == (adapter.itemCount - 1))
                    // getDimension returns pixels as a float, and toInt truncates it, so 12.7px
                    // becomes 12.
                    outRect?.bottom = resources.getDimension(padding).toInt()
            }
        }
    }
}
