/*
 * Reacts to the system's download-complete broadcast by looking up the finished download and
 * installing the file when it succeeded. onReceive filters on the action, then
 * handleDownloadComplete reads the download id, queries DownloadManager for status and local URI,
 * and passes the file to installApk.
 */
package cn.solvovia.update_app.receiver

import android.annotation.SuppressLint
import android.app.DownloadManager
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.net.Uri
import util.installApk
import java.io.File

/**
 * @Description 接收器
 * @File UpdateReceiver
 */
class UpdateReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        if (intent.action == DownloadManager.ACTION_DOWNLOAD_COMPLETE) {
            handleDownloadComplete(context, intent)
        }
    }

    /**
     * Lint's Range check flags getColumnIndex because it can return -1.
     */
    @SuppressLint("Range")
    fun handleDownloadComplete(context: Context, intent: Intent) {
        if (!intent.hasExtra(DownloadManager.EXTRA_DOWNLOAD_ID))
            return
        val downloadId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1L)
        // -1L is also the fallback default, so an invalid id stops before any query.
        if (downloadId == -1L) return

        val query = DownloadManager.Query().apply {
            setFilterById(downloadId)
        }
        val downloadManager = context.getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager
        downloadManager.query(query).run {

            try {
                // moveToFirst is false when no row matches the id, so nothing installs.
                if (moveToFirst()) {
                    val columnIndex = getColumnIndex(DownloadManager.COLUMN_STATUS)
                    val status = getInt(columnIndex)

                    if (status == DownloadManager.STATUS_SUCCESSFUL) {
                        val columnLocalUriIndex = getColumnIndex(DownloadManager.COLUMN_LOCAL_URI)
                        val localUri = getString(columnLocalUriIndex)
                        // Only the path part of the stored URI is kept to build the File.
                        val path = Uri.parse(localUri).path
                        installApk(context, File(path))
                    }
                }
            } catch (e: Exception) {
                // Errors are printed, not rethrown, so the receiver returns normally.
                e.printStackTrace()
            } finally {
                // The cursor is closed even when reading it throws.
                close()
            }
        }
    }
}
