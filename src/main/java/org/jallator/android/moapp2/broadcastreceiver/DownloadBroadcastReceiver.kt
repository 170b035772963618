/*
 * Turns a download request sent as a broadcast into a Download Manager job. The intent carries the
 * URL as its data and a file name in an extra; both are checked, then the request gets the session
 * cookies for that URL and is saved to the public Downloads folder with a completion notification.
 */
package org.jallator.android.moapp2.broadcastreceiver

import android.app.DownloadManager
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.os.Environment
import android.util.Log
import app.data.ServerRequest
import app.di.getClassName
import java.io.File
import java.net.URL

/**Empfängt die Eintragung eines Downloads im Android Download Manager
 * und überträgt diesem die angemeldete Session.
 */
class DownloadBroadcastReceiver : BroadcastReceiver() {

    companion object {
        private val EXTRA_FILENAME = javaClass.name + ".extra.filename"

        /**
         * Senders must put the file name under this key, which is built from a class name at
         * runtime, so fetch it here rather than typing the string.
         */
        fun getExtraFilename(): String? {
            return EXTRA_FILENAME
        }
    }

    override fun onReceive(context: Context, intent: Intent) {
        val uri = intent.data
        val contentDisposition = intent.getStringExtra(EXTRA_FILENAME)
        if (uri == null || contentDisposition == null || contentDisposition.isEmpty()) {
            Log.e(this.getClassName(), "Missing uri or filename")
            return
        }
        // Only the last path segment is kept, so "docs/report.pdf" becomes "report.pdf".
        val fileName = File(contentDisposition).name
        // Stripping can still leave these, e.g. "dir/.." gives ".." and "/" gives an empty name.
        if (fileName.isEmpty() || fileName == "." || fileName == "..") {
            Log.e(this.getClassName(), "Invalid filename")
            return
        }

        val request = DownloadManager.Request(uri)
        // Sends the cookies stored for this URL so the server sees the logged-in session; with
        // none, no Cookie header is added.
        val cookie = ServerRequest.readCookies(URL(uri.toString()))
        if (cookie != null)
            request.addRequestHeader("Cookie", cookie)
        request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, fileName)
        request.allowScanningByMediaScanner()
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED)

        val manager = context.getSystemService((Context.DOWNLOAD_SERVICE)) as DownloadManager
        manager.enqueue(request)
    }
}
