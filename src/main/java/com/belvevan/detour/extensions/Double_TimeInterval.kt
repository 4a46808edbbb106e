/*
 * Treats a Double as a count of seconds. The unit properties scale minutes and hours into seconds,
 * while the conversions and formatters truncate to whole units.
 */
package com.belvevan.detour.extensions

/* Formatting */
fun Double.minutesAndSecondsTimeString(twoDigitMinutes: Boolean = false): String
{
    val totalSeconds = this.toInt()
    val seconds = totalSeconds % 60
    val minutes = totalSeconds / 60

    return if (twoDigitMinutes)
        String.format("%02d:%02d", minutes, seconds)
    else
        String.format("%d:%02d", minutes, seconds)
}

val Double.second get() = this
val Double.seconds get() = this
val Double.minute get() = this.times(60)
val Double.minutes get() = this.times(60)
val Double.hour get() = this.times(3600)
val Double.hours get() = this.times(3600)

fun Double.toMilliseconds(): Long = this.times(1000).toLong()

fun Double.toHours(): Int = (this / 3600).toInt()

fun Double.toMinutes(): Int = (this / 60).toInt()

fun Double.hoursAndMinutesString(): String
{
    val totalSeconds = this.toInt()
    // For 3725.9 seconds, truncation gives 3725, so hours is 1 and minutes is 2, printed as 01:02;
    // leftover seconds are dropped.
    val minutes = totalSeconds / 60 % 60
    val hours = totalSeconds / 3600

    return String.format("%02d:%02d", hours, minutes)
}
