/*
 * Shows a revision number row with a visibility flag; its view type comes from the factory.
 */
package com.belvevan.detour.activities.tourplayer.viewmodel

import com.belvevan.detour.activities.tourplayer.TourPlayerTypesFactory
import com.belvevan.detour.ui.viewmodel.ViewModel

class TourBuildAndRevisionViewModel(val revisionVersion: Int, val isVisible: Boolean) : ViewModel<TourPlayerTypesFactory>() {

    override fun viewType(typesFactory: TourPlayerTypesFactory): Int {
        return typesFactory.viewType(this)
    }

    override fun compareTo(other: ViewModel<*>): Int {
        when(other) {
            is TourBuildAndRevisionViewModel -> {
                // Orders by revision number, then by visibility, where false sorts before true;
                // for example revision 3 hidden comes before revision 3 visible, and both come
                // before revision 4.
                var compare = compareValues(revisionVersion, other.revisionVersion)
                if (compare != 0) return compare

                compare = compareValues(isVisible, other.isVisible)
                return compare
            }
            else -> return super.compareTo(other)
        }
    }
}
