package com.belvevan.detour.ui

import android.content.Context
import android.support.design.widget.CoordinatorLayout
import android.support.v4.view.ViewCompat
import android.support.v4.view.ViewPropertyAnimatorCompat
import android.support.v4.view.animation.FastOutSlowInInterpolator
import android.util.AttributeSet
import android.view.View
import android.view.animation.Interpolator

/**
 * Slides the bottom navigation out of sight while the content scrolls down and back while it
 * scrolls up. The callback hears each change, so views stacked on the navigation can follow it
 * with the same interpolator.
 */
class BottomNavigationBehavior<V : View> : CoordinatorLayout.Behavior<V> {

    abstract class Callback {
        abstract fun onHiddenChange(bottomNavigation: View, hidden: Boolean)
    }

    var callback: Callback? = null

    val interpolator: Interpolator = FastOutSlowInInterpolator()

    var hidden: Boolean = false
        private set

    private var animator: ViewPropertyAnimatorCompat? = null

    constructor(): super()

    constructor(context: Context, attrs: AttributeSet): super(context, attrs)

    override fun onStartNestedScroll(
        coordinatorLayout: CoordinatorLayout,
        child: V,
        directTargetChild: View,
        target: View,
        axes: Int,
        type: Int
    ): Boolean {
        return (axes and ViewCompat.SCROLL_AXIS_VERTICAL) != 0
    }

    override fun onNestedPreScroll(
        coordinatorLayout: CoordinatorLayout,
        child: V,
        target: View,
        dx: Int,
        dy: Int,
        consumed: IntArray,
        type: Int
    ) {
        // Positive dy scrolls the content down (the finger moves up). Nothing is consumed.
        if (dy > 0) {
            setHidden(child, true)
        } else if (dy < 0) {
            setHidden(child, false)
        }
    }

    private fun setHidden(child: V, hidden: Boolean) {
        if (this.hidden == hidden) return
        this.hidden = hidden

        animator?.cancel()
        animator = ViewCompat.animate(child)
                .translationY(if (hidden) child.height.toFloat() else 0f)
                .setInterpolator(interpolator)
                .setDuration(ANIMATION_DURATION)
                .apply { start() }

        callback?.onHiddenChange(child, hidden)
    }

    companion object {
        private const val ANIMATION_DURATION = 200L

        /**
         * This throws unless the view's CoordinatorLayout params carry a BottomNavigationBehavior.
         */
        fun <V : View> from(view: V): BottomNavigationBehavior<V> {
            val params = view.layoutParams
            if (params is CoordinatorLayout.LayoutParams) {
                val behavior = params.behavior
                if (behavior is BottomNavigationBehavior<*>) {
                    @Suppress("UNCHECKED_CAST")
                    return behavior as BottomNavigationBehavior<V>
                }
                throw IllegalArgumentException("The view is not associated with BottomNavigationBehavior")
            } else {
                throw IllegalArgumentException("The view is not a child of CoordinatorLayout")
            }
        }
    }
}
