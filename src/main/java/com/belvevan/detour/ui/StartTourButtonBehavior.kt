/*
 * Geometry helpers that map a descendant view's bounds into an ancestor's coordinates and derive a
 * height from an AppBarLayout's minimum heights. getDescendantRect starts from the descendant's
 * own size and passes it to offsetDescendantRect. That function builds a transform matrix with
 * offsetDescendantMatrix and maps the rect through it.
 */
package com.belvevan.detour.ui

import android.graphics.Matrix
import android.graphics.Rect
import android.graphics.RectF
import android.os.Build
import android.support.design.widget.AppBarLayout
import android.support.v4.view.ViewCompat
import android.view.View
import android.view.ViewGroup
import android.view.ViewParent
import android.view.WindowInsets

fun getDescendantRect(parent: ViewGroup, descendant: View, out: Rect) {
    out.set(0, 0, descendant.width, descendant.height)
    offsetDescendantRect(parent, descendant, out)
}

fun offsetDescendantRect(group: ViewGroup, child: View, rect: Rect) {
    val m = Matrix()
    offsetDescendantMatrix(group, child, m)
    val rectF = RectF()
    rectF.set(rect)
    m.mapRect(rectF)
    // Adding 0.5 before truncating rounds positive coordinates to the nearest integer; for
    // example, 10.6 becomes 11.
    with(rect) {
        set((rectF.left + 0.5f).toInt(), (rectF.top + 0.5f).toInt(),
            (rectF.right + 0.5f).toInt(), (rectF.bottom + 0.5f).toInt())
    }
}

fun offsetDescendantMatrix(target: ViewParent, view: View, m: Matrix) {
    val parent = view.parent
    // The recursion climbs to just below target first, so the outermost offset is applied first;
    // then each parent's scroll is undone before the child's position and any transform of its own
    // are added.
    if (parent is View && parent != target) {
        val vp = parent as View
        offsetDescendantMatrix(target, vp, m)
        m.preTranslate(-vp.scrollX.toFloat(), -vp.scrollY.toFloat())
    }
    m.preTranslate(view.left.toFloat(), view.top.toFloat())
    if (!view.matrix.isIdentity) {
        m.preConcat(view.matrix)
    }
}

fun getMinimumHeightForVisibleOverlappingContent(appBarLayout: AppBarLayout): Int {
    val topInset: Int

    // The top system window inset is only read on API 23 and above, where rootWindowInsets exists;
    // earlier versions use 0.
    topInset = if (Build.VERSION.SDK_INT >= 23) {
        WindowInsets(appBarLayout.rootWindowInsets).systemWindowInsetTop
    } else {
        0
    }

    val minHeight = ViewCompat.getMinimumHeight(appBarLayout)

    // The app bar's own minimum height is used first, then the last child's, and either one is
    // doubled with the inset added; for example, 56 with a 24 inset gives 136. If neither is set,
    // half the current height is returned.
    if (minHeight != 0) {
        return minHeight * 2 + topInset
    }

    val childCount = appBarLayout.childCount
    val lastChildMinHeight = if (childCount >= 1)
        ViewCompat.getMinimumHeight(appBarLayout.getChildAt(childCount - 1))
    else
        0

    return if (lastChildMinHeight != 0) {
        lastChildMinHeight * 2 + topInset
    } else appBarLayout.height / 2
}
