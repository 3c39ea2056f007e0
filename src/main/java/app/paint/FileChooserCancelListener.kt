/*
 * When the input-method dialog is cancelled, resolves the WebView's pending file-chooser callback
 * with null and then clears the shared static field, so the page is not left waiting and a later
 * chooser starts fresh.
 */
package app.paint

import android.content.DialogInterface
import org.jalsazo.tmbrowser.TMWebViewActivity

/**
 * 파일 선택 다이얼로그 취소 리스너.
 */
class FileChooserCancelListener(
    private val activity: TMWebViewActivity,
) : DialogInterface.OnCancelListener {
    override fun onCancel(dialog: DialogInterface?) {
        android.util.Log.d("TMWebView", "Image input dialog cancelled")
        // 콜백 전달하고 초기화
        TMWebViewActivity.filePathCallback?.onReceiveValue(null)
        TMWebViewActivity.filePathCallback = null
    }
}
