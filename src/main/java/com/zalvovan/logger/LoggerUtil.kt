package com.zalvovan.logger

import android.content.Context
import java.util.Calendar

object LoggerUtil {

    /** [time] moved by [days] calendar days (negative: back). */
    @JvmStatic
    fun calculateDateAddingDate(context: Context, time: Long, days: Int): Long {
        val calendar = Calendar.getInstance()
        calendar.timeInMillis = time
        calendar.add(Calendar.DATE, days)
        return calendar.timeInMillis
    }
}
