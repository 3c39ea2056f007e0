/*
 * Exposes Kotlin methods to page JavaScript and provides a ZIP check for model archives. Interface
 * calls arrive off the UI thread, so the methods that touch the UI post tasks with runOnUiThread,
 * and saving is started on its own thread through ZipSniffRunnable.
 */
package app.paint

import android.util.Log
import android.webkit.JavascriptInterface
import compat.ErrorDisplayTask
import org.jalsazo.tmbrowser.TMWebViewActivity
import java.io.ByteArrayInputStream
import java.util.zip.ZipInputStream

class WebBridge(val activity: TMWebViewActivity) {

    companion object {
        /**
         * 앞쪽 최대 50개 엔트리를 검사하여 model.json과 metadata.json이 모두 있고
         * manifest.json이 없으면 모델 ZIP으로 판단합니다.
         */
        @JvmStatic
        fun isModelArchive(data: ByteArray): Boolean {
            try {
                ZipInputStream(ByteArrayInputStream(data)).use { zis ->
                    var entry = zis.nextEntry
                    var count = 0
                    var hasModelJson = false
                    var hasMetadataJson = false
                    // Scanning stops after 50 entries, so files further into the archive are never
                    // checked.
                    while (entry != null && count < 50) {
                        // Only the part after the last slash is compared, so a model.json inside
                        // any folder counts.
                        val name = entry.name.substringAfterLast('/')
                        // A manifest.json among the scanned entries rejects the archive at once,
                        // even if both other files were found.
                        if (name == "manifest.json") return false
                        if (name == "model.json") hasModelJson = true
                        if (name == "metadata.json") hasMetadataJson = true
                        entry = zis.nextEntry
                        count++
                    }
                    return hasModelJson && hasMetadataJson
                }
            } catch (e: Exception) {
                return false
            }
        }
    }

    @JavascriptInterface
    fun getAppVersion(): String {
        return "2.5.1"
    }

    @JavascriptInterface
    fun onError(error: String) {
        Log.e("TMWebView", "TM Error: $error")
        // The error display is posted to the UI thread because JavaScript interface calls run on a
        // WebView background thread.
        activity.runOnUiThread(ErrorDisplayTask(3, activity, error))
    }

    @JavascriptInterface
    fun onModelLoaded(modelUrl: String) {
        Log.d("TMWebView", "Model loaded: $modelUrl")
        activity.runOnUiThread(ModelPageUiTask(12, activity))
    }

    @JavascriptInterface
    fun saveBlobFile(fileName: String, base64Data: String, mimeType: String) {
        Log.d("TMWebView", "saveBlobFile: $fileName, mimeType=$mimeType, dataLen=${base64Data.length}")
        // The base64 payload is passed to a new thread so the JavaScript call returns without
        // waiting for the save.
        val thread = Thread(ZipSniffRunnable(fileName, base64Data, this, activity, mimeType))
        thread.start()
    }

    @JavascriptInterface
    fun sendToScratch(data: String) {
        // The data is only logged; nothing is forwarded.
        Log.d("TMWebView", "Data to Scratch: $data")
    }
}
