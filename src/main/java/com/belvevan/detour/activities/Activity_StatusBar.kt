/*
 * Two read-only extension properties on Activity give the status bar height and the theme's action
 * bar size in pixels. Each falls back to 0 when the platform dimension resource or the theme
 * attribute cannot be resolved.
 */
package com.belvevan.detour.activities

import android.app.Activity
import android.util.TypedValue

val Activity.statusBarHeight: Int
    get() {
        val resourceId = this.resources
                .getIdentifier("status_bar_height", "dimen", "android")
        return if (resourceId > 0) {
            this.resources.getDimensionPixelSize(resourceId)
        } else {
            0
        }
    }

val Activity.actionBarSize: Int
    get() {
        val typedValue = TypedValue()
        return if (this.theme.resolveAttribute(android.R.attr.actionBarSize, typedValue, true)) {
            TypedValue.complexToDimensionPixelSize(typedValue.data, this.resources.displayMetrics)
        } else {
            0
        }
    }
