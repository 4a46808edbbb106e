/*
 * Walks a ViewGroup's children in index order; hasNext rereads childCount on each call, and the
 * cursor never resets.
 */
package com.belvevan.detour.extensions

import android.view.View
import android.view.ViewGroup

class ViewIterator(val viewGroup: ViewGroup) {

  private var current = 0

  operator fun next() : View {
    val v = viewGroup.getChildAt(current)
    current++
    return v
  }

  operator fun hasNext() : Boolean {
    return current < viewGroup.childCount
  }

}
