/*
 * Wraps a tour revision as a list item whose view type comes from the factory overload for this
 * class.
 */
package com.belvevan.detour.activities.tourplayer.viewmodel

import com.belvevan.detour.activities.tourplayer.TourPlayerTypesFactory
import com.belvevan.detour.apiclient.models.TourRevision
import com.belvevan.detour.ui.viewmodel.ViewModel

class TourStartInformationViewModel(val tourRevision: TourRevision) : ViewModel<TourPlayerTypesFactory>() {
    /**
     * Two of these are ordered by their revision ids through compareValues; against any other view
     * model the base class ordering decides.
     */
    override fun compareTo(other: com.belvevan.detour.ui.viewmodel.ViewModel<*>): Int =
            when (other) {
                is TourStartInformationViewModel -> compareValues(tourRevision.id, other.tourRevision.id)
                else -> super.compareTo(other)
            }

    override fun viewType(typesFactory: TourPlayerTypesFactory): Int {
        return typesFactory.viewType(this)
    }
}
