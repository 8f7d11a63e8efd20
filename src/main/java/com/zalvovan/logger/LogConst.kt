package com.zalvovan.logger

/**
 * Names shared by Logger and SendLogWorker: the worker's input keys, the time stamp of an entry,
 * the preferences that keep the last send time, and the settings keys of the upload.
 */
object LogConst {
    const val KEY_URL = "url"
    const val KEY_AUTHENTICATE = "authenticate"
    const val KEY_VALIDATEDAY = "validateDay"

    /** Time stamp (ms) of an entry, written by Logger. */
    const val LOGTIME = "logTime"

    /** Marker that SendLogWorker turns into an escaped \n when it flattens an entry to one line. */
    const val TEMP_NEWLINE = "#NML_NEWLINE#"

    const val PREF_NAME = "zalvovan_monitoring_log"
    const val PREF_KEY_LASTTIME = "lastSendTime"

    /** Settings keys (SessionImpl.getUrl) of the upload URL and its Authorization value. */
    const val SETTING_URL = "monitoringLogUrl"
    const val SETTING_AUTHORIZATION = "monitoringLogAuthorization"
}
