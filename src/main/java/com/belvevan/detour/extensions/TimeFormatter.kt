/*
 * Holds one PrettyTime instance, anchored at the epoch, whose only registered units are minutes
 * and hours. Both unit formats have empty past and future affixes, so output is a bare amount such
 * as "5 minutes" with no relative wording.
 */
package com.belvevan.detour.extensions

import java.util.Date
import org.ocpsoft.prettytime.PrettyTime
import org.ocpsoft.prettytime.TimeUnit
import org.ocpsoft.prettytime.format.SimpleTimeFormat
import org.ocpsoft.prettytime.units.Hour
import org.ocpsoft.prettytime.units.Minute

internal object TimeFormatter {
  val time: PrettyTime

  // Keeps only the minute and hour units, formatted without past/future prefixes and suffixes
  init {
    this.time = PrettyTime(Date(0))
    val minuteUnit: TimeUnit = time.getUnit(Minute::class.java)
    val minutesFormat = time.getFormat(minuteUnit) as SimpleTimeFormat
    val hourUnit: TimeUnit = time.getUnit(Hour::class.java)
    val hoursFormat = time.getFormat(hourUnit) as SimpleTimeFormat
    // The units and formats are read out before clearUnits, because it removes every registered
    // unit.
    time.clearUnits()
    time.registerUnit(minuteUnit, minutesFormat)
    time.registerUnit(hourUnit, hoursFormat)
    clearPrefixes(minutesFormat)
    clearPrefixes(hoursFormat)
  }

  private fun clearPrefixes(format: SimpleTimeFormat) {
    format.setFuturePrefix("")
    format.setFutureSuffix("")
    format.setPastSuffix("")
    format.setPastPrefix("")
  }
}
