/*
 * Describes a library section header keyed by its title. The factory's overload for this class
 * chooses its view type. Two headers compare by title string, so "A" sorts before "B".
 */
package com.belvevan.detour.activities.library.viewmodel

import com.belvevan.detour.activities.library.LibraryTypesFactory
import com.belvevan.detour.ui.viewmodel.ViewModel

class LibraryHeaderViewModel(val title: String): ViewModel<LibraryTypesFactory>() {

    override fun viewType(typesFactory: LibraryTypesFactory): Int {
        return typesFactory.viewType(this)
    }

    override fun compareTo(other: ViewModel<*>): Int {
        if (other !is LibraryHeaderViewModel) {
            return super.compareTo(other)
        }
        return compareValues(title, other.title)
    }
}
