/*
 * Returns the child fragment already in the given container, or builds one with creationFunction
 * and adds it there; pending child transactions run first so a just-committed fragment is found
 * instead of being added twice.
 */
package com.belvevan.detour.activities

import android.support.v4.app.Fragment

fun <T : Fragment> Fragment.findOrCreateNestedFragment(containerId: Int, creationFunction: () -> T): T {
    childFragmentManager.executePendingTransactions()
    val fragment = childFragmentManager.findFragmentById(containerId) as? T
    return if (fragment != null) {
        fragment
    } else {
        creationFunction().let {
            childFragmentManager
                    .beginTransaction()
                    .add(containerId, it)
                    .commit()
            it
        }
    }
}
