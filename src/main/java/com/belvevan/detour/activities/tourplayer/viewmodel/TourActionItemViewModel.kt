/*
 * Describes a tour action row with a title, a click callback and an optional icon URL or drawable
 * resource, and orders action rows by sortOrder.
 */
package com.belvevan.detour.activities.tourplayer.viewmodel

import android.net.Uri
import android.support.annotation.DrawableRes

import com.belvevan.detour.activities.tourplayer.TourPlayerTypesFactory
import com.belvevan.detour.ui.viewmodel.ViewModel

class TourActionItemViewModel(val iconUrl : Uri? = null, val title: String, val sortOrder: Int? = null, @DrawableRes val drawable : Int? = null, val onClick : () -> Unit) : ViewModel<TourPlayerTypesFactory>() {

    override fun viewType(typesFactory: TourPlayerTypesFactory): Int {
        return typesFactory.viewType(this)
    }

    override fun compareTo(other: ViewModel<*>): Int {
        when (other) {
            is TourActionItemViewModel -> {
                 // compareValues puts a null sortOrder before any number; other view model types
                 // fall back to the base ordering.
                 return compareValues(sortOrder, other.sortOrder)
            }
            else -> return super.compareTo(other)
        }
    }
}
