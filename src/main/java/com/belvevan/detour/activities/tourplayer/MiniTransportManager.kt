package com.belvevan.detour.activities.tourplayer

import android.support.annotation.ColorInt
import android.support.v4.app.FragmentManager
import android.view.View
import android.widget.FrameLayout

/**
 * Puts a MiniTransportFragment into an activity's mini transport container and slides the
 * container in and out. The fragment holds its delegate weakly, so this manager, which the
 * activity keeps, is the delegate and holds the click block.
 */
class MiniTransportManager : MiniTransportFragment.Delegate {

    private var onClick: (() -> Unit)? = null

    /**
     * A fragment the system restored into the container is reused; otherwise a new one is added.
     */
    fun setupMiniTransport(container: FrameLayout, fragmentManager: FragmentManager, @ColorInt tintColor: Int, onClick: () -> Unit) {
        this.onClick = onClick

        val fragment = fragmentManager.findFragmentByTag(MINI_TRANSPORT_FRAGMENT_TAG) as? MiniTransportFragment
                ?: MiniTransportFragment.newInstance(tintColor).also {
                    fragmentManager.beginTransaction()
                            .replace(container.id, it, MINI_TRANSPORT_FRAGMENT_TAG)
                            .commit()
                }
        fragment.setDelegate(this)
    }

    /**
     * Animated changes slide the container up from, or down past, the bottom edge. A container
     * already in the asked state is left alone.
     */
    fun setMiniTransportVisible(container: FrameLayout, visible: Boolean, animated: Boolean) {
        container.animate().cancel()

        if (!animated) {
            container.translationY = 0f
            container.visibility = if (visible) View.VISIBLE else View.GONE
            return
        }

        if (visible) {
            if (container.visibility != View.VISIBLE) {
                container.translationY = container.height.toFloat()
                container.visibility = View.VISIBLE
            }
            container.animate()
                    .translationY(0f)
                    .setDuration(ANIMATION_DURATION)
        } else if (container.visibility == View.VISIBLE) {
            container.animate()
                    .translationY(container.height.toFloat())
                    .setDuration(ANIMATION_DURATION)
                    .withEndAction {
                        container.visibility = View.GONE
                        container.translationY = 0f
                    }
        }
    }

    override fun miniTransportClicked() {
        onClick?.invoke()
    }

    companion object {
        private const val MINI_TRANSPORT_FRAGMENT_TAG = "MiniTransportFragment"
        private const val ANIMATION_DURATION = 250L
    }
}
