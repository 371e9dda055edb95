/*
 * Formats a millisecond count as mm:ss, switching to hh:mm:ss above 60 minutes, with every field
 * truncated and zero-padded to two digits.
 */
package com.zalredex.oddnext.lib.extensions

fun Int.msToHhMmSs(): String {
    val minutesTotal = this / 60000.0
    val result = when {
        // Only totals above 60 minutes take this branch: 5,430,000 ms is 90.5 minutes, which gives
        // 1 hour, 30 minutes and 30 seconds, so 01:30:30; exactly 3,600,000 ms falls through and
        // shows 60:00.
        minutesTotal > 60 -> {
            val secondsPerHour = 60.0
            val hours = minutesTotal / secondsPerHour
            val minutes = minutesTotal % secondsPerHour
            val seconds = minutes * secondsPerHour % secondsPerHour

            formatHoursMinuteSeconds(minutes, seconds, hours)
        }
        else -> {
            val secondsPerMinute = 60
            val minutes = minutesTotal
            val seconds = minutes * secondsPerMinute % secondsPerMinute

            formatHoursMinuteSeconds(minutes, seconds)
        }
    }
    return result
}

private fun formatHoursMinuteSeconds(minutes: Double, seconds: Double, hours: Double = 0.0): String {
    val hh = hours.toInt()
    val mm = minutes.toInt()
    val ss = seconds.toInt()

    var strHH = hh.toString()
    var strMM = mm.toString()
    var strSS = ss.toString()

    if (hh < 10) {
        strHH = String.format("0%d",hh)
    }
    if (mm < 10) {
        strMM = String.format("0%d",mm)
    }
    if (ss < 10) {
        strSS = String.format("0%d",ss)
    }

    // The hours field is left out whenever the truncated hours are zero.
    val result = when {
        hh > 0 -> String.format("%s:%s:%s", strHH, strMM, strSS)
        else -> String.format("%s:%s", strMM, strSS)
    }

    return result
}
