/*
 * Checks under Robolectric that a download-complete broadcast for a successful download ends in an
 * activity started on that download's file.
 */
package cn.solvovia.update_app.receiver

import android.app.DownloadManager
import android.content.Intent
import android.net.Uri
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class UpdateReceiverTest {
    @Test
    fun installsFinishedDownload() {
        val app = RuntimeEnvironment.getApplication()
        val request = DownloadManager.Request(Uri.parse("https://h/a.apk")).setDestinationUri(Uri.parse("file:///d/a.apk"))
        val id = app.getSystemService(DownloadManager::class.java)!!.enqueue(request)
        shadowOf(request).setStatus(DownloadManager.STATUS_SUCCESSFUL)
        app.sendBroadcast(Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id))
        // Delivers the queued broadcast on the main looper before asserting.
        shadowOf(app.mainLooper).idle()
        assertEquals("/d/a.apk", shadowOf(app).nextStartedActivity.data?.path)
    }
}
