/*
 * Supplies one shared media-scanner callback that ignores every completed scan, so scan requests
 * need no result handling.
 */
package com.braterix.multicollage

import android.media.MediaScannerConnection
import android.net.Uri

// No-op callback for the media scanner
internal class ScanCompletedListener : MediaScannerConnection.OnScanCompletedListener {

    override fun onScanCompleted(path: String?, uri: Uri?) {}

    companion object {
        val instance = ScanCompletedListener()
    }
}
