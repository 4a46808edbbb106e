/*
 * Styles a sync button with the view model's tint and announces taps on the app bus. Each bind
 * builds one colour list for disabled, normal and pressed states and applies it to the label and
 * icon, using ripple backgrounds on Lollipop and later and a colour-filtered outline before that.
 */
package com.belvevan.detour.activities.tourplayer.holder

import android.content.res.ColorStateList
import android.graphics.PorterDuff
import android.graphics.drawable.RippleDrawable
import android.os.Build
import android.support.graphics.drawable.VectorDrawableCompat
import android.support.v4.content.ContextCompat
import android.support.v4.content.res.ResourcesCompat
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.belvevan.detour.R
import com.belvevan.detour.activities.tourplayer.viewmodel.TourSyncViewModel
import com.belvevan.detour.core.AppBus
import com.belvevan.detour.extensions.darken
import com.belvevan.detour.ui.holder.BetterViewHolder

class TourSyncViewHolder(view: View) : BetterViewHolder<TourSyncViewModel>(view) {

    /**
     * Resolved on first bind and reused afterwards.
     */
    private val button by lazy { view.findViewById<LinearLayout>(R.id.sync_button) }
    private val buttonLabel by lazy { view.findViewById<TextView>(R.id.sync_button_label) }
    private val buttonIcon by lazy { view.findViewById<ImageView>(R.id.sync_button_icon) }

    override fun bind(viewModel: TourSyncViewModel) {

        // A ColorStateList takes the first state set the view matches, so disabled is checked
        // first and wins even when pressed; an enabled, unpressed button gets the plain tint.
        val colorStateListStates = arrayOf(
                intArrayOf(-android.R.attr.state_enabled),
                intArrayOf(-android.R.attr.state_pressed),
                intArrayOf(android.R.attr.state_pressed)
        )
        val pressedColor = viewModel.tintColor.darken(0.8f)
        val colorStateListColors = intArrayOf(
                ContextCompat.getColor(view.context, R.color.GrayDisabled),
                viewModel.tintColor,
                pressedColor
        )

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {

            // One list drives both the ripple colour and the tint, over the outline background,
            // with the mask bounding the ripple.
            val baseColorStateList = ColorStateList(colorStateListStates, colorStateListColors)
            val bgBlend = ResourcesCompat.getDrawable(view.resources, R.drawable.rounded_outline_bg, null)
            val maskBlend = ResourcesCompat.getDrawable(view.resources, R.drawable.rounded_mask_bg, null)
            val rippleDrawable = RippleDrawable(baseColorStateList, bgBlend, maskBlend)

            rippleDrawable.setTintList(baseColorStateList)
            button.background = rippleDrawable
            buttonIcon.imageTintList = baseColorStateList

        } else {

            // The SRC_ATOP filter paints the outline in the flat tint, so on this path only the
            // icon and label change with state.
            val bgNoBlend = ResourcesCompat.getDrawable(view.resources, R.drawable.rounded_detour_green_outline_bg, null)?.apply {
                setColorFilter(viewModel.tintColor, PorterDuff.Mode.SRC_ATOP)
            }

            button.background = bgNoBlend

            val vec = VectorDrawableCompat.create(view.resources, R.drawable.ic_group_sync_24dp_black, null)
            vec?.setTintList(ColorStateList(colorStateListStates, colorStateListColors))
            buttonIcon.setImageDrawable(vec)

        }
        buttonLabel.setTextColor(ColorStateList(colorStateListStates, colorStateListColors))
        // Rebinding replaces the listener; each tap posts a fresh, data-free SyncButtonClicked
        // event.
        button.setOnClickListener {
            AppBus.get().post(SyncButtonClicked())
        }
    }

    class SyncButtonClicked
}
