/*
 * Holds a tour category's name, description, icon and click listener, and sorts categories by
 * sortOrder with name as the tie-breaker.
 */
package com.belvevan.detour.activities.tourplayer.viewmodel

import android.net.Uri
import android.view.View

import com.belvevan.detour.activities.tourplayer.TourPlayerTypesFactory
import com.belvevan.detour.ui.viewmodel.ViewModel

class TourCategoryViewModel(
        val name: String?, val description: String?, val iconUri: Uri?, val sortOrder: Int?, val onClickListener: View.OnClickListener)
    : ViewModel<TourPlayerTypesFactory>() {
    override fun viewType(typesFactory: TourPlayerTypesFactory): Int {
        return typesFactory.viewType(this)
    }

    override fun compareTo(other: ViewModel<*>): Int {
        when (other) {
            is TourCategoryViewModel -> {
                // A null sortOrder sorts first; equal orders such as 2 and 2 fall through to name,
                // so "Art" precedes "Food", with a null name again first.
                var compare = compareValues(sortOrder, other.sortOrder)
                if (compare != 0) return compare
                compare = compareValues(name, other.name)
                return compare
            }
            else -> return super.compareTo(other)
        }
    }

}
