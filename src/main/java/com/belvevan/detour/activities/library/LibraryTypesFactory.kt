/*
 * Maps each library view model type to a layout resource id that serves as its RecyclerView view
 * type, and maps that id back to the matching view holder. The viewType overload is chosen by the
 * argument's static type, and the argument itself is never read.
 */
package com.belvevan.detour.activities.library

import android.view.View
import com.belvevan.detour.R
import com.belvevan.detour.activities.library.holder.LibraryEmptyViewHolder
import com.belvevan.detour.activities.library.holder.LibraryHeaderViewHolder
import com.belvevan.detour.activities.library.holder.LibraryTourViewHolder
import com.belvevan.detour.activities.library.viewmodel.LibraryEmptyViewModel
import com.belvevan.detour.activities.library.viewmodel.LibraryHeaderViewModel
import com.belvevan.detour.activities.library.viewmodel.LibraryTourViewModel
import com.belvevan.detour.ui.TypesFactory
import com.belvevan.detour.ui.holder.BetterViewHolder

class LibraryTypesFactory : TypesFactory {

    /**
     * Returning the layout id lets holder recognise the same number as its view type.
     */
    fun viewType(empty: LibraryEmptyViewModel) : Int {
        return R.layout.cell_library_empty
    }

    fun viewType(libraryHeader: LibraryHeaderViewModel) : Int {
        return R.layout.cell_library_header
    }

    fun viewType(libraryTour: LibraryTourViewModel) : Int {
        return R.layout.cell_library_tour
    }

    /**
     * Any view type other than these three layout ids throws a RuntimeException.
     */
    override fun holder(viewType: Int, view: View): BetterViewHolder<*> {
        return when (viewType) {
            R.layout.cell_library_empty -> LibraryEmptyViewHolder(view)
            R.layout.cell_library_header -> LibraryHeaderViewHolder(view)
            R.layout.cell_library_tour -> LibraryTourViewHolder(view)
            else -> throw RuntimeException("Illegal view type")
        }
    }
}
