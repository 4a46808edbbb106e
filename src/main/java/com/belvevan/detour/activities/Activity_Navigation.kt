/*
 * Extension functions on FragmentActivity add a fragment to a container view with one of three
 * animation sets: sliding horizontally, sliding up from the bottom, or fading. Each delegates to
 * insertFragmentOnce, which skips the add when a fragment with the given tag already exists.
 * Otherwise it puts the transaction on the back stack under that tag, so the pop animations play
 * when it is popped.
 */
package com.belvevan.detour.activities

import android.support.annotation.IdRes
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentActivity

import com.belvevan.detour.R

fun FragmentActivity.pushFragment(fragmentCreator: () -> Fragment, tag: String, @IdRes rootViewId: Int) {
    insertFragmentOnce(this, fragmentCreator, tag, rootViewId,
            Animations(R.anim.slide_in_right, R.anim.slide_out_left, R.anim.slide_in_left, R.anim.slide_out_right))
}

fun FragmentActivity.slideInFragment(fragmentCreator: () -> Fragment, tag: String, @IdRes rootViewId: Int) {
    insertFragmentOnce(this, fragmentCreator, tag, rootViewId,
            Animations(R.anim.slide_in_bottom, R.anim.slide_out_bottom, R.anim.slide_in_bottom, R.anim.slide_out_bottom))
}

fun FragmentActivity.fadeInFragment(fragmentCreator: () -> Fragment, tag: String, @IdRes rootViewId: Int) {
    insertFragmentOnce(this, fragmentCreator, tag, rootViewId,
            Animations(R.anim.fade_in, R.anim.fade_out, R.anim.fade_in, R.anim.fade_out))
}

// Adds the fragment only if no fragment with the same tag is already present
private fun insertFragmentOnce(activity: FragmentActivity, fragmentCreator: () -> Fragment, tag: String, @IdRes rootViewId: Int, animations: Animations) {
    val supportFragmentManager = activity.supportFragmentManager
    // Flushing queued transactions first lets a fragment from a just-committed, still-pending call
    // be found by tag, so two quick calls do not add it twice.
    supportFragmentManager.executePendingTransactions()
    if (supportFragmentManager.findFragmentByTag(tag) == null) {
        // The creator lambda is only invoked here, so no fragment is built when the tag is already
        // present.
        supportFragmentManager.beginTransaction()
                .setCustomAnimations(animations.inAnimation,
                        animations.outAnimation,
                        animations.popInAnimation,
                        animations.popOutAnimation)
                .add(rootViewId, fragmentCreator(), tag)
                .addToBackStack(tag)
                .commit()
    }
}
