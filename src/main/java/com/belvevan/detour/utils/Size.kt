/*
 * Immutable width and height pair whose text form is like "640x480".
 */
package com.belvevan.detour.utils

data class Size(val width: Int, val height: Int) {
    override fun toString() = "${width}x${height}"
}
