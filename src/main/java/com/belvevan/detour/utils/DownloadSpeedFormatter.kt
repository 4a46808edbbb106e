/*
 * Same scaling as the byte formatter but for a rate, adding "/s"; 524288.0 bytes gives "512 KB/s".
 */
package com.belvevan.detour.utils

import java.text.DecimalFormat

object DownloadSpeedFormatter {
    private val decimalFormat = DecimalFormat("0.#")

    fun formatBytes(bytes: Double): String {
        val kb = bytes / 1024.0
        val mb = kb / 1024.0
        return if (mb >= 1) decimalFormat.format(mb) + " MB/s" else decimalFormat.format(kb) + " KB/s"
    }
}
