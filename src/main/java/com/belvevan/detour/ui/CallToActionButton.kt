/*
 * Provides a pill-shaped, card-based call-to-action control that inflates its own layout of
 * background, icon and label, then reads its background color and icon from XML attributes. Any
 * change to the background or title color rebuilds enabled and disabled color state lists for the
 * card, the text and the icon tint. Enabling or disabling the button passes that state down to the
 * child views, so their lists switch along with the card.
 */
package com.belvevan.detour.ui

import android.animation.AnimatorInflater
import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Color
import android.os.Build
import android.support.graphics.drawable.VectorDrawableCompat
import android.support.v4.content.ContextCompat
import android.support.v4.widget.ImageViewCompat
import android.support.v7.widget.CardView
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.belvevan.detour.R
import com.belvevan.detour.utils.Constants

class CallToActionButton @JvmOverloads constructor(
        context: Context,
        attrs: AttributeSet)
    : CardView(context, attrs) {

    /**
     * The lookup runs on first access, so it must come after the inflate in init, where the child
     * views first exist.
     */
    private val icon: ImageView by lazy {
        findViewById<ImageView>(R.id.call_to_action_icon)
    }

    private val label: TextView by lazy {
        findViewById<TextView>(R.id.call_to_action_text)
    }

    private val backgroundLayout: LinearLayout by lazy {
        findViewById<LinearLayout>(R.id.call_to_action_background)
    }

    /**
     * The initial value does not run the setter, so no color lists exist until init assigns the
     * attribute value.
     */
    private var _backgroundColor: Int = Constants.DETOUR_DEFAULT_COLOR
        set(value) {
            field = value
            updateColorStateList()
        }
    private var _titleColor: Int = Color.WHITE
        set(value) {
            field = value
            updateColorStateList()
        }

    var title: String? = null
        set(value) {
            field = value
            label.text = value
        }

    var drawableRef: Int = R.drawable.ic_play_24dp_black
        set(value) {
            field = value
            updateDrawable()
        }

    /**
     * The inflate must come before the attribute reads, because the setters they trigger touch
     * icon and label.
     */
    init {
        // Compound controls are inflated in their constructors.
        View.inflate(context, R.layout.layout_call_to_action_button, this)

        val typedArray = context.theme.obtainStyledAttributes(
                attrs, R.styleable.CallToActionButton, 0, 0)
        try {
            // Index 1 is the background color and index 0 the icon resource, with the same
            // defaults as the fields. Each assignment runs its setter, so the color lists and the
            // icon are built here.
            _backgroundColor = typedArray.getColor(
                    1,
                    Constants.DETOUR_DEFAULT_COLOR)
            drawableRef = typedArray.getResourceId(0,
                    R.drawable.ic_play_24dp_black)
        } finally {
            // This sits in a finally block so the typed array is released even if a read throws.
            typedArray.recycle()
        }

        maxCardElevation = resources.getDimension(R.dimen.call_to_action_button_max_elevation)
        cardElevation = resources.getDimension(R.dimen.call_to_action_button_elevation)
        isClickable = true
        isFocusable = true
        // Half the height rounds the ends fully; for instance, a 48 px height gives a 24 px
        // radius.
        radius = resources.getDimensionPixelSize(R.dimen.call_to_action_button_height).toFloat() /2
    }

    fun setTitleColor(titleColor: Int) {
        this._titleColor = titleColor
    }

    override fun setBackgroundColor(backgroundColor: Int) {
        this._backgroundColor = backgroundColor
    }

    /**
     * The children carry their own state-dependent colors, so each needs the enabled flag too.
     */
    override fun setEnabled(enabled: Boolean) {
        super.setEnabled(enabled)
        icon.isEnabled = enabled
        label.isEnabled = enabled
        backgroundLayout.isEnabled = enabled
    }

    private fun updateColorStateList() {
        // The disabled entry comes first, so index 0 of each color array below is disabled and
        // index 1 is enabled.
        val states = arrayOf(
                intArrayOf(-android.R.attr.state_enabled), // disabled
                intArrayOf(android.R.attr.state_enabled) // enabled
        )
        // The elevation animator is reloaded on every color change, and only on API 21 and above,
        // where stateListAnimator exists.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            stateListAnimator = AnimatorInflater.loadStateListAnimator(context,
                    R.animator.call_to_action_button_states)
        }
        val cardBackgroundColors = intArrayOf(
                ContextCompat.getColor(context, android.R.color.white), // disabled
                _backgroundColor // enabled
        )
        setCardBackgroundColor(ColorStateList(states, cardBackgroundColors))
        val titleColors = intArrayOf(
                ContextCompat.getColor(context, R.color.StartTourDisabledGray), // disabled
                _titleColor // enabled
        )
        // The label and the icon share one list, so both turn grey together when disabled.
        label.setTextColor(ColorStateList(states, titleColors))
        ImageViewCompat.setImageTintList(icon, ColorStateList(states, titleColors))
    }

    private fun updateDrawable() {
        // VectorDrawableCompat loads vector resources on API levels without native vector support.
        val drawable = VectorDrawableCompat.create(resources, drawableRef, null)
        icon.setImageDrawable(drawable)
    }
}
