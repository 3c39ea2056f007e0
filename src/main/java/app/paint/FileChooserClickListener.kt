package app.paint

import android.content.DialogInterface
import android.content.Intent
import android.webkit.WebChromeClient
import org.jalsazo.tmbrowser.PaintActivity
import org.jalsazo.tmbrowser.TMWebViewActivity

/**
 * WebChromeClient.FileChooserParams를 클로저로 캡처하여
 * DialogInterface 클릭 위치에 따라 드로우/파일 선택 모드를 결정합니다.
 */
class FileChooserClickListener(
    private val activity: TMWebViewActivity,
    private val params: WebChromeClient.FileChooserParams?,
) : DialogInterface.OnClickListener {
    // 이 리스너는 사용자가 '드로우'/'파일' 옵션을 선택했을 때 실행되며, WebView의 파일 선택 콜백 결과를 적절히 처리합니다.
    override fun onClick(dialog: DialogInterface?, which: Int) {
        // which is the item index from setItems: 0 is draw, 1 is file. Any other value does
        // nothing.
        when (which) {
            0 -> {
                // 드로우 선택
                val intent = Intent(activity, PaintActivity::class.java)
                // The WebView callback stays pending until a result comes back under
                // resultUriRequestCode.
                activity.startActivityForResult(intent, activity.resultUriRequestCode)
                android.util.Log.d("TMWebView", "Paint activity started")
            }
            1 -> {
                // 파일 선택
                val success = activity.openFileChooser(params)
                // If no chooser could be opened, the page gets null now instead of waiting
                // forever.
                if (!success) {
                    TMWebViewActivity.filePathCallback?.onReceiveValue(null)
                    TMWebViewActivity.filePathCallback = null
                }
            }
        }
    }
}
