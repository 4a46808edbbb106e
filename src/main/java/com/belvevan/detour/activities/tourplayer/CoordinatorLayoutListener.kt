/*
 * Resizes a card and sets a drag sheet's heights from the observed view's height on each layout
 * change, with the card filling the height minus the status bar. Both sheet heights equal height -
 * headerHeight + roundedCornerSize, so 1000 - 200 + 16 = 816.
 */
package com.belvevan.detour.activities.tourplayer

import android.app.Activity
import android.support.v7.widget.CardView
import android.view.View
import com.belvevan.detour.activities.getStatusBarHeight
import com.belvevan.detour.ui.DragSheetBehavior

class CoordinatorLayoutListener(
        val cardView: CardView,
        val behavior: DragSheetBehavior<*>,
        val activity: Activity,
        val headerHeight: Int,
        val roundedCornerSize: Int) : View.OnLayoutChangeListener {

    override fun onLayoutChange(v: View,
                                left: Int, top: Int,
                                right: Int, bottom: Int,
                                oldLeft: Int, oldTop: Int,
                                oldRight: Int, oldBottom: Int) {
        // Posting applies these size changes after the layout pass that fired this callback.
        v.post({
            val height = bottom - top
            val expandedHeight = (height) - getStatusBarHeight(activity)
            cardView.getLayoutParams().height = expandedHeight

            behavior.restingHeight = height - headerHeight + roundedCornerSize
            behavior.collapsedHeight = height - headerHeight + roundedCornerSize
        })
    }
}
