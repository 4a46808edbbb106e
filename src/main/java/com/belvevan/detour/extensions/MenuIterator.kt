/*
 * Walks a menu's items by index from zero. hasNext rechecks the menu size on every call, and next
 * advances after reading.
 */
package com.belvevan.detour.extensions

import android.view.Menu
import android.view.MenuItem

class MenuIterator(val menu: Menu) {

    private var current = 0

    operator fun next() : MenuItem {
        return menu.getItem(current).also { current++ }
    }

    operator fun hasNext() : Boolean
    {
        return current < menu.size()
    }
}
