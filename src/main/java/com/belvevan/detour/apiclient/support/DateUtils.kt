/*
 * Holds two lazily computed UTC dates that serve as extreme lower and upper bounds, each built
 * once on first access.
 */
package com.belvevan.detour.apiclient.support

import java.util.Date
import java.util.GregorianCalendar
import java.util.TimeZone

object DateUtils {
    val beginningOfTime: Date by lazy {
        val timeZone = TimeZone.getTimeZone("UTC")
        val calendar = GregorianCalendar(timeZone)
        // Calendar months are zero-based, so 0 is January.
        calendar.set(1, 0, 1, 0, 0, 0)
        calendar.time
    }

    val endOfTime: Date by lazy {
        val timeZone = TimeZone.getTimeZone("UTC")

        val calendar = GregorianCalendar(timeZone)
        calendar.time = Date(Long.MAX_VALUE)
        calendar.time
    }

}
