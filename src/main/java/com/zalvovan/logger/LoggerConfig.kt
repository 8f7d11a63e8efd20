package com.zalvovan.logger

/** Settings of the monitoring log: how many days an entry stays valid, and the last send time. */
class LoggerConfig {
    private var validationDay = 7
    var lastSendTime = 0L

    fun getValidationDay(): Int = validationDay
}
