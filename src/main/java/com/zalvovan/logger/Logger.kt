package com.zalvovan.logger

import android.content.Context
import androidx.work.Configuration
import androidx.work.Constraints
import androidx.work.Data
import androidx.work.ExistingWorkPolicy
import androidx.work.NetworkType
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkManager
import com.zalvovan.core.SessionImpl
import java.io.File
import java.util.UUID
import org.json.JSONObject

/**
 * The monitoring log: each entry is stamped with [LogConst.LOGTIME], encoded with [AES256] and
 * stored as one file under filesDir/_monitoringLog; [SendLogWorker] uploads them when a network
 * is there.
 */
object Logger {
    private const val DIRECTORY = "_monitoringLog"
    private const val WORK_NAME = "SendLogWorker"

    private val config = LoggerConfig()

    @JvmStatic
    fun getConfig(): LoggerConfig = config

    @JvmStatic
    fun updateSendLogTime(time: Long) {
        config.lastSendTime = time
    }

    /** Stores [entry] and enqueues the upload (the billing library's error entries come here). */
    @JvmStatic
    fun log(context: Context, entry: JSONObject) {
        val appContext = context.applicationContext ?: context
        val time = System.currentTimeMillis()
        val text = JSONObject(entry.toString()).put(LogConst.LOGTIME, time).toString()
        val dir = File(appContext.filesDir, DIRECTORY)
        dir.mkdirs()
        // The worker reads the newest names first, so a name starts with the time.
        File(dir, String.format("%013d_%s", time, UUID.randomUUID())).writeText(AES256.encode(text))
        enqueueSendLog(appContext)
    }

    private fun enqueueSendLog(context: Context) {
        val session = SessionImpl.getInstance()
        val input = Data.Builder()
            .putString(LogConst.KEY_URL, session.getUrl(LogConst.SETTING_URL))
            .putString(LogConst.KEY_AUTHENTICATE, session.getUrl(LogConst.SETTING_AUTHORIZATION))
            .putInt(LogConst.KEY_VALIDATEDAY, config.getValidationDay())
            .build()
        val request = OneTimeWorkRequest.Builder(SendLogWorker::class.java)
            .setConstraints(Constraints.Builder().setRequiredNetworkType(NetworkType.CONNECTED).build())
            .setInputData(input)
            .build()
        workManager(context).enqueueUniqueWork(WORK_NAME, ExistingWorkPolicy.KEEP, request)
    }

    /** The app's manifest has no WorkManager start-up provider, so the first use initialises it. */
    @Synchronized
    private fun workManager(context: Context): WorkManager {
        if (!WorkManager.isInitialized())
            WorkManager.initialize(context, Configuration.Builder().build())
        return WorkManager.getInstance(context)
    }
}
