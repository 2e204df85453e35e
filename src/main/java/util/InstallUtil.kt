/*
 * Hands an APK file to whatever activity views the package-archive MIME type.
 */
package util

import android.content.Context
import android.content.Intent
import android.net.Uri
import java.io.File

/**
 * @Description 安装APK
 * @File InstallUtil
 */
fun installApk(context: Context, file: File) {
    context.startActivity(Intent(Intent.ACTION_VIEW).apply {
        setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive")
        // Needed because the context may not be an activity.
        addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
    })
}
