/*
 * Works out the suggested save name for a blob and then posts the mode 0 SaveBlobRunnable to the
 * UI thread. It decodes the Base64 data and checks it with WebBridge.isModelArchive; when that
 * returns true, the name's extension is replaced with .zip. A decode or check failure is only
 * logged, and the incoming name is kept.
 */
package app.paint

import android.util.Base64
import kotlin.jvm.internal.Ref
import org.jalsazo.tmbrowser.TMWebViewActivity

/**
 * Base64 데이터를 디코딩해 ZIP인지 검사한 뒤 `SaveBlobRunnable`을 UI 스레드로 실행합니다.
 */
class ZipSniffRunnable(
    private val fileName: String,
    private val base64Data: String,
    private val owner: WebBridge,
    private val activity: TMWebViewActivity,
    private val mimeType: String,
) : Runnable {
    override fun run() {
        val suggested = Ref.ObjectRef<String?>()
        suggested.element = fileName
        try {
            val bytes = Base64.decode(base64Data, Base64.DEFAULT)

            val isZip = WebBridge.isModelArchive(bytes)

            if (isZip) {
                // 확장자를 .zip으로 강제 교정 (실제 내용과 일치시킵니다)
                val base = fileName.substringBeforeLast('.')
                // For example, "cats.tm" becomes "cats.zip", while "project.tm" and ".tm" (whose
                // stem is blank) both become "model.zip".
                val finalBase = if (base.isBlank() || base == "project") "model" else base
                suggested.element = "$finalBase.zip"
            }
        } catch (e: Exception) {
            android.util.Log.w("TMWebView", "zip sniff failed: ${e.message}")
        }
        activity.runOnUiThread(SaveBlobRunnable(owner, suggested, base64Data, mimeType))
    }
}
