/*
 * Turns time spans into localized text built from plural and string resources. formatTimeBetween
 * names only the largest nonzero calendar unit between two dates. formatDuration splits a count of
 * seconds into hours, minutes and seconds and joins the nonzero parts. formatFuzzyDuration first
 * rounds the seconds with roundTimeInterval and then passes the result to formatDuration. Each
 * part goes through format, which returns an empty string for zero or negative amounts and
 * otherwise adds a trailing space that the final trim removes.
 */
package com.belvevan.detour.core

import android.content.res.Resources
import android.support.annotation.PluralsRes
import android.support.annotation.StringRes
import com.belvevan.detour.R
import java.util.Date
import org.joda.time.DateTime
import org.joda.time.Period

object DurationFormatter {
    val MINUTE_IN_SECONDS = 60
    /**
     * Derived from the minute constant, so it holds 3600.
     */
    var HOUR_IN_SECONDS = MINUTE_IN_SECONDS * 60
        private set

    fun formatTimeBetween(res: Resources, startDate: Date, endDate: Date): String {
        val start = DateTime(startDate)
        val finish = DateTime(endDate)

        // The fields are checked from largest to smallest, so a span of 1 month and 3 days reports
        // only the month count.
        val p = Period(start, finish)

        if (p.years > 0) {
            return res.getQuantityString(R.plurals.years, p.years, p.years)
        } else if (p.months > 0) {
            return res.getQuantityString(R.plurals.months, p.months, p.months)
        } else if (p.weeks > 0) {
            return res.getQuantityString(R.plurals.weeks, p.weeks, p.weeks)
        } else if (p.days > 0) {
            return res.getQuantityString(R.plurals.days, p.days, p.days)
        } else if (p.hours > 0) {
            return res.getQuantityString(R.plurals.hours, p.hours, p.hours)
        } else if (p.minutes > 0) {
            return res.getQuantityString(R.plurals.minutes, p.minutes, p.minutes)
        } else
            return res.getQuantityString(R.plurals.seconds, p.seconds, p.seconds)

    }

    fun formatDuration(res: Resources, durationInSeconds: Long, shortUnits: Boolean = false): CharSequence {
        // For example, 3725 seconds gives 1 hour, 2 minutes and 5 seconds.
        val (hours, minutes, seconds) = HoursMinutesSeconds.fromSeconds(durationInSeconds)
        // Zero parts contribute empty strings, so 3600 seconds yields only the hours text, and 0
        // seconds yields an empty result.
        return (hours(res, hours, shortUnits) +
                minutes(res, minutes, shortUnits) +
                seconds(res, seconds, shortUnits)).trim()
    }

    /**
     * Formats a duration, but improves UX by basing it on a coarse level granular time intervals.
     */
    fun formatFuzzyDuration(res: Resources, durationInSeconds: Double, shortUnits:Boolean=false): CharSequence {
        return formatDuration(res, roundTimeInterval(durationInSeconds), shortUnits)
    }

    fun roundTimeInterval(durationInSeconds: Double): Long {
        // stretch the duration by 10% before rounding it to the nearest interval:
        // - over an hour: 15 minute intervals
        // - over 15 minutes: 5 minute intervals
        // - over a minute: whole minutes
        // - otherwise: 5 second intervals

        var interval = 5.0
        // Each branch tests the stretched value. For example, 1000 seconds stretches to 1100,
        // which exceeds 900, so the interval is 300. Then 1100 / 300 = 3.67, which rounds to 4
        // intervals, giving 1200 seconds.
        if (durationInSeconds * 1.1 > 3600) {
            interval = (15 * 60).toDouble() // 15 minute interval
        } else if (durationInSeconds * 1.1 > 15 * 60) {
            interval = (5 * 60).toDouble() // 5 minute interval
        } else if (durationInSeconds * 1.1 > 60) {
            interval = (1 * 60).toDouble() // 1 minute interval
        }

        val seconds = durationInSeconds * 1.1

        // Math.round on a Double rounds half up and returns a Long.
        val numIntervals = Math.round(seconds / interval)
        return (numIntervals * interval).toLong()
    }

    private data class HoursMinutesSeconds(
        val hours: Long,
        val minutes: Long,
        val seconds: Long
    ) {
        companion object {
            /**
             * The minutes field is the total minutes modulo 60. For 3725 seconds, 3725 / 60 = 62
             * and 62 % 60 = 2.
             */
            fun fromSeconds(seconds: Long) = HoursMinutesSeconds(
                seconds / HOUR_IN_SECONDS,
                (seconds / MINUTE_IN_SECONDS) % MINUTE_IN_SECONDS,
                seconds % MINUTE_IN_SECONDS
            )
        }
    }

    private fun hours(res: Resources, hours: Long, shortUnits: Boolean): String =
        format(res, hours, shortUnits, R.plurals.hours, R.string.duration_hours_short_unit)

    private fun minutes(res: Resources, minutes: Long, shortUnits: Boolean): String =
        format(res, minutes, shortUnits, R.plurals.minutes, R.string.duration_minutes_short_unit)

    private fun seconds(res: Resources, seconds: Long, shortUnits: Boolean): String =
        format(res, seconds, shortUnits, R.plurals.seconds, R.string.duration_seconds_short_unit)

    private fun format(
        res: Resources,
        amount: Long,
        shortUnits: Boolean,
        @PluralsRes longRef: Int,
        @StringRes shortRef: Int
    ): String {
        return when {
            // Drops zero or negative parts so they leave no text behind.
            amount <= 0L -> ""
            // Short units fill the amount into a plain format string. The long form instead picks
            // a plural form by the amount as an Int.
            shortUnits -> "${res.getString(shortRef, amount)} "
            else -> "${res.getQuantityString(longRef, amount.toInt(), amount)} "
        }
    }
}
