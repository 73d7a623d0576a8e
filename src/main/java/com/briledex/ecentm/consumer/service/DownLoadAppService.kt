/*
 * An IntentService runs onHandleIntent on a worker thread, so the blocking download happens there
 * and every dialog call is posted to the main looper. The name and url extras come from
 * startDownLoadAppService. The file is written to the external cache, or the internal cache when
 * there is none, and each change of percent is sent to the dialog. The dialog is dismissed whether
 * the download succeeds or fails. Only a download that finishes without an exception starts the
 * installer.
 */
package com.briledex.ecentm.consumer.service

import android.app.IntentService
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.support.v4.app.FragmentActivity
import android.support.v4.content.FileProvider
import com.briledex.ecentm.consumer.AppManager
import com.briledex.ecentm.consumer.dialog.ProgressDialog
import java.io.File
import java.net.HttpURLConnection
import java.net.URL

/**
 * Downloads a new version of the app, showing the progress dialog on the current screen, then
 * opens the installer with it.
 */
class DownLoadAppService : IntentService("DownLoadAppService") {
    /**
     * Dialog calls must run on the UI thread, which this handler reaches from the worker thread.
     */
    private val mainHandler = Handler(Looper.getMainLooper())

    override fun onHandleIntent(intent: Intent?) {
        // An intent without a name or url is ignored.
        val name = intent?.getStringExtra(EXTRA_NAME) ?: return
        val url = intent.getStringExtra(EXTRA_URL) ?: return
        val dialog = ProgressDialog.newInstance(name)
        mainHandler.post {
            val act = AppManager.getInstance().act
            // When the top activity is not a FragmentActivity, the dialog is never shown.
            if (act is FragmentActivity) dialog.show(act.supportFragmentManager, "download")
        }
        // A name of "app" gives app.apk; an existing file of that name is overwritten.
        val apk = File(externalCacheDir ?: cacheDir, "$name.apk")
        // Any exception, whether from the network or the disk, yields false, so a partial file is
        // never handed to the installer.
        val done = try {
            download(url, apk) { progress -> mainHandler.post { dialog.notify(progress) } }
            true
        } catch (e: Exception) {
            e.printStackTrace()
            false
        }
        // This is posted after every progress update, and the handler runs posts in order, so the
        // dismiss comes after the last update.
        mainHandler.post {
            dialog.dismiss()
            if (done) install(apk)
        }
    }

    private fun download(url: String, file: File, onProgress: (Int) -> Unit) {
        val connection = URL(url).openConnection() as HttpURLConnection
        try {
            // contentLength is -1 when the server sends no length; no progress is reported then.
            val total = connection.contentLength
            connection.inputStream.use { input ->
                file.outputStream().use { output ->
                    val buffer = ByteArray(8192)
                    // A Long, so read * 100 cannot overflow for files over about 21 MB, where an
                    // Int would.
                    var read = 0L
                    var percent = -1
                    while (true) {
                        val n = input.read(buffer)
                        if (n < 0) break
                        output.write(buffer, 0, n)
                        read += n
                        // With total 200000, the first 8192 bytes give 819200 / 200000 = 4, so 4
                        // is sent. It is sent only when the value changes, which caps the posts at
                        // 101.
                        if (total > 0 && (read * 100 / total).toInt() != percent) {
                            percent = (read * 100 / total).toInt()
                            onProgress(percent)
                        }
                    }
                }
            }
        } finally {
            connection.disconnect()
        }
    }

    private fun install(apk: File) {
        val uri = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
            // The authority must equal the provider declared as the package name plus ".provider";
            // on N and later a file URI cannot be given to another app.
            FileProvider.getUriForFile(this, "$packageName.provider", apk)
        else android.net.Uri.fromFile(apk)
        // NEW_TASK is required to start an activity from a service, and the read grant lets the
        // installer open the content URI.
        startActivity(Intent(Intent.ACTION_VIEW)
                .setDataAndType(uri, "application/vnd.android.package-archive")
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_GRANT_READ_URI_PERMISSION))
    }

    companion object {
        private const val EXTRA_NAME = "appName"
        private const val EXTRA_URL = "appUrl"

        /**
         * Nothing happens without a url.
         */
        fun startDownLoadAppService(context: Context, appName: String, appUrl: String?) {
            // A null, empty or blank url starts nothing.
            if (appUrl.isNullOrBlank()) return
            context.startService(Intent(context, DownLoadAppService::class.java)
                    .putExtra(EXTRA_NAME, appName)
                    .putExtra(EXTRA_URL, appUrl))
        }
    }
}
