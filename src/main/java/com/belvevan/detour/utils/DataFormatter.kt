/*
 * Formats a byte count with up to one decimal, in MB from 1024×1024 bytes upward, else KB; 1536
 * gives "1.5 KB".
 */
package com.belvevan.detour.utils

import java.text.DecimalFormat

object DataFormatter {
    private val decimalFormat = DecimalFormat("0.#")

    fun formatBytes(bytes: Long): String {
        val kb = bytes / 1024.0
        val mb = kb / 1024.0
        return if (mb >= 1) decimalFormat.format(mb) + " MB" else decimalFormat.format(kb) + " KB"
    }
}
