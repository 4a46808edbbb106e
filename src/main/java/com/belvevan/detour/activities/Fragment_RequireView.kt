package com.belvevan.detour.activities

import android.support.v4.app.Fragment
import android.view.View

/**
 * The support Fragment (28) has no requireView(); this gives the fragments the same call: the
 * fragment's view, or an IllegalStateException when it has none.
 */
fun Fragment.requireView(): View {
    return view ?: throw IllegalStateException("Fragment $this did not return a View from onCreateView() or this was called before onCreateView().")
}
