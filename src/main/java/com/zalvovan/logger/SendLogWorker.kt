package com.zalvovan.logger

import android.content.Context
import android.util.Log
import androidx.work.Worker
import androidx.work.WorkerParameters
import java.io.BufferedReader
import java.io.File
import java.io.InputStreamReader
import java.io.OutputStreamWriter
import java.net.HttpURLConnection
import java.net.URL
import javax.net.ssl.HttpsURLConnection
import org.json.JSONObject

/**
 * Collects up to ten stored monitoring logs per run, posts the entries as NDJSON, and deletes
 * the files it sent once the server has answered.
 */
class SendLogWorker(val context: Context, val params: WorkerParameters) : Worker(context, params) {

    override fun doWork(): Result {
        Log.d("#####", "worker execute ! : $params")
        try {
            sendLog(params)
        } finally {
            urlConnection?.disconnect()
        }
        return Result.success()
    }
    private var urlConnection: HttpURLConnection? = null

    private fun sendLog(params: WorkerParameters) {
        // Without a URL or authorization value the run ends before any stored file is read or
        // deleted.
        val url = params.inputData.getString(LogConst.KEY_URL) ?: return
        val authenticate = params.inputData.getString(LogConst.KEY_AUTHENTICATE) ?: return
        val validationDay = params.inputData.getInt(LogConst.KEY_VALIDATEDAY, Logger.getConfig().getValidationDay())

        val parent = File(context.filesDir, "_monitoringLog")
        if (!parent.exists()) {
            return
        }
        val logList = mutableListOf<String>()
        val sentFiles = mutableListOf<File>()

        val currentTime = System.currentTimeMillis()
        // Cutoff validationDay days before now; entries stamped earlier are discarded.
        val expiredTime = LoggerUtil.calculateDateAddingDate(context, System.currentTimeMillis(), -validationDay)

        // Newest file names first; files past the tenth entry stay for a later run.
        for (file in parent.listFiles()!!.sortedDescending()) {
            if (logList.size >= 10) {
                break
            }
            val logTime: Long
            try {
                var text = AES256.decode(file.readText())
                if (text.isNullOrEmpty()) {
                    print("NML expired. delete it.")
                    file.delete()
                    continue
                }
                val jsonObject = JSONObject(text)
                logTime = jsonObject.getLong(LogConst.LOGTIME)
                // Entries older than the cutoff, or stamped at or after the current time, are
                // deleted unsent.
                if (expiredTime > logTime || currentTime <= logTime) {
                    print("NML expired. delete it.")
                    file.delete()
                    continue
                }
                // NDJSON needs one record per line, so raw line breaks are flattened and the
                // temporary marker becomes an escaped \n.
                text = text.replace("\n"," ")
                text = text.replace("\r","")
                text = text.replace(LogConst.TEMP_NEWLINE,"\\n")
                logList.add(text)
                sentFiles.add(file)
                continue
            } catch (ignore: Exception) {
            }

            // Files that failed to decode or parse are deleted here; the ones read into the list
            // stay until the upload is answered, so their entries are sent again if it fails.
            file.delete()
        }

        if (logList.size < 1) {
            return
        }

        urlConnection?.disconnect()
        // The URL must be https; any other connection type makes this cast throw.
        urlConnection = URL(url).openConnection() as HttpsURLConnection
        urlConnection!!.apply {
            requestMethod = "POST"
            setRequestProperty("Authorization", authenticate)
            setRequestProperty("Content-Type", "application/ndjson")
            doOutput = true
            doInput = true
        }

        with(OutputStreamWriter(urlConnection!!.outputStream)) {
            // Entries are joined with single newlines and no trailing newline; three entries give
            // two separators.
            write(logList.joinToString("\n"))
            flush()
            close()
        }

        urlConnection!!.outputStream.flush()
        urlConnection!!.outputStream.close()

        println("URL : $url")

        val responseCode = urlConnection!!.responseCode

        println("Response Code : $responseCode")

        BufferedReader(InputStreamReader(urlConnection!!.inputStream)).use {
            val response = StringBuffer()

            var inputLine = it.readLine()
            while (inputLine != null) {
                response.append(inputLine)
                inputLine = it.readLine()
            }

            println("Response : $response")

            // Reached only when the response body can be read; for an error status the input
            // stream throws first, so the sent files stay and the last send time is not updated.
            sentFiles.forEach { it.delete() }
            val preference = context.getSharedPreferences(LogConst.PREF_NAME, Context.MODE_PRIVATE)
            val lastSendTime = System.currentTimeMillis()
            preference.edit().putLong(LogConst.PREF_KEY_LASTTIME, lastSendTime).apply()
            Logger.updateSendLogTime(lastSendTime)
        }
    }
}
