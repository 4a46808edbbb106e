/*
 * Marks the empty-library row: the types factory chooses its view type, any two instances compare
 * equal, and other kinds use the base comparison.
 */
package com.belvevan.detour.activities.library.viewmodel

import com.belvevan.detour.activities.library.LibraryTypesFactory
import com.belvevan.detour.ui.viewmodel.ViewModel

class LibraryEmptyViewModel: ViewModel<LibraryTypesFactory>() {

    override fun viewType(typesFactory: LibraryTypesFactory): Int {
       return typesFactory.viewType(this)
    }

    override fun compareTo(other: ViewModel<*>): Int {
        if (other !is LibraryEmptyViewModel) {
            return super.compareTo(other)
        }
        return 0
    }
}
