/*
 * Lets menus and view groups be walked with for loops through iterator operators.
 */
package com.belvevan.detour.extensions

import android.view.Menu
import android.view.ViewGroup

operator fun Menu.iterator() =  MenuIterator(this)

operator fun ViewGroup.iterator() =  ViewIterator(this)
