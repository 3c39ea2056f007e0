/*
 * Routes WebView chrome callbacks according to kind. onCloseWindow and onConsoleMessage check for
 * popupKind (0), which belongs to the popup WebView in PopupWebViewActivity. The other overrides
 * act only for kind 1, the main TMWebViewActivity page, and use the default WebChromeClient
 * behaviour otherwise. For kind 1, a new-window request is parked in
 * PopupWebViewActivity.pendingTransport before that activity starts. A file chooser request stores
 * the WebView's callback in TMWebViewActivity.filePathCallback, which the dialog listeners later
 * resolve or clear. The host is cast to the activity type that matches the branch, so each kind
 * needs that kind of host.
 */
package app.paint

import android.app.AlertDialog
import android.net.Uri
import android.os.Message
import android.webkit.ConsoleMessage
import android.webkit.PermissionRequest
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebView
import compat.ErrorDisplayTask
import compat.HostActivity
import org.jalsazo.tmbrowser.PopupWebViewActivity
import org.jalsazo.tmbrowser.R
import org.jalsazo.tmbrowser.TMWebViewActivity

/**
 * WebView의 비동기 콜백을 처리하는 [WebChromeClient] 구현체.
 * [kind] 값에 따라 서로 다른 동작으로 분기됩니다.
 */
class WebChromeHandler(
    private val host: HostActivity,
    private val kind: Int,
) : WebChromeClient() {
    /**
     * [kind] 값:
     * - 0 -> [popupKind]: [PopupWebViewActivity]에서 생성된 팝업의 콜백 처리.
     * - 1 -> 메인 WebView([TMWebViewActivity]) 기본 콜백 처리 (콘솔, 진행률, 파일 선택 등).
     */
    companion object {
        /**
         * Only the close and console callbacks compare against this constant; the other callbacks
         * compare kind with the literal 1.
         */
        private const val popupKind = 0
    }

    override fun onCloseWindow(window: WebView?) {
        when (kind) {
            // Precondition: a kind 0 handler must be built with a PopupWebViewActivity host, or
            // this cast throws.
            popupKind -> {
                // 팝업 WebView를 자동으로 닫음
                android.util.Log.d("PopupWebView", "Popup window close requested")
                (host as PopupWebViewActivity).finish()
            }
            else -> super.onCloseWindow(window)
        }
    }

    override fun onConsoleMessage(consoleMessage: ConsoleMessage?): Boolean {
        when (kind) {
            popupKind -> {
                // 팝업의 JS console 출력을 logcat으로 전달
                consoleMessage?.let {
                    android.util.Log.d("PopupWebView", "Popup Console: ${it.message()}")
                }
                // Returning true marks the message as handled, so the WebView's own console
                // logging is skipped.
                return true
            }
            else -> {
                // 모든 JS console 출력을 logcat으로 전달 (디버깅용)
                consoleMessage?.let {
                    // TIP and DEBUG messages both fall into the LOG label. Every level is written
                    // with Log.d, whatever its label.
                    val level = when (it.messageLevel()) {
                        ConsoleMessage.MessageLevel.ERROR -> "ERROR"
                        ConsoleMessage.MessageLevel.WARNING -> "WARN"
                        else -> "LOG"
                    }
                    android.util.Log.d(
                        "TMWebView",
                        "Console[$level]: ${it.message()} [${it.sourceId()}:${it.lineNumber()}]"
                    )
                }
                return true
            }
        }
    }

    override fun onCreateWindow(
        view: WebView?,
        isDialog: Boolean,
        isUserGesture: Boolean,
        resultMsg: Message?
    ): Boolean {
        when (kind) {
            1 -> {
                android.util.Log.d("TMWebView", "onCreateWindow - isDialog: $isDialog, isUserGesture: $isUserGesture")

                // WebView Transport를 사용하여 팝업 처리
                PopupWebViewActivity.pendingTransport = resultMsg

                // PopupWebViewActivity 시작
                val intent = android.content.Intent(host, PopupWebViewActivity::class.java)
                // The message must be stored before the activity starts, because the new activity
                // has no other way to receive it.
                host.startActivity(intent)

                // Returning true tells the WebView that a window is being created. The page's
                // request stays pending until the stored resultMsg is completed with a WebView.
                return true
            }
            else -> return super.onCreateWindow(view, isDialog, isUserGesture, resultMsg)
        }
    }

    override fun onPermissionRequest(request: PermissionRequest?) {
        when (kind) {
            1 -> {
                // When request is null, the log line shows "null" and the null request is still
                // passed to the UI-thread task.
                android.util.Log.d("TMWebView", "Permission requested: ${request?.resources?.joinToString()}")
                // 권한 요청 처리는 UI 스레드에서 수행
                host.runOnUiThread(ErrorDisplayTask(6, host, request))
            }
            else -> super.onPermissionRequest(request)
        }
    }

    override fun onProgressChanged(view: WebView?, newProgress: Int) {
        when (kind) {
            1 -> {
                // This branch only ever makes the bar visible; nothing here hides it when progress
                // reaches 100.
                super.onProgressChanged(view, newProgress)
                // 100% 미만일 때 로딩 표시
                if (newProgress < 100) {
                    (host as TMWebViewActivity).binding.progressBar.visibility = android.view.View.VISIBLE
                }
            }
            else -> super.onProgressChanged(view, newProgress)
        }
    }

    override fun onShowFileChooser(
        webView: WebView?,
        filePathCallback: ValueCallback<Array<Uri>>?,
        fileChooserParams: FileChooserParams?
    ): Boolean {
        when (kind) {
            1 -> {
                android.util.Log.d("TMWebView", "onShowFileChooser called")

                // acceptTypes 로깅하여 디버깅
                android.util.Log.d("TMWebView", "acceptTypes: ${fileChooserParams?.acceptTypes?.joinToString()}")

                val activity = host as TMWebViewActivity

                // 이전 콜백이 있으면 취소
                TMWebViewActivity.filePathCallback?.onReceiveValue(null)
                // The previous callback is resolved before it is replaced, because a WebView
                // chooser left unanswered can block later file inputs on the page.
                TMWebViewActivity.filePathCallback = filePathCallback

                // acceptTypes 확인 - 빈 문자열이 아닌 실제 타입만 처리
                val validAcceptTypes = fileChooserParams?.acceptTypes
                    ?.filter { it != null && !it.isBlank() }
                    ?: emptyList()

                // 이미지 입력이 필요한 경우에만 다이얼로그 표시
                val needsImageInput = validAcceptTypes.any { acceptType ->
                    acceptType.startsWith("image")
                }

                if (needsImageInput) {
                    // 선택 다이얼로그 표시 - String 배열로 변환
                    val items = arrayOf<CharSequence>(
                        activity.getString(R.string.input_method_draw),
                        activity.getString(R.string.input_method_file)
                    )

                    val builder = AlertDialog.Builder(activity)
                    builder.setTitle(R.string.input_method_title)
                    builder.setItems(items, FileChooserClickListener(activity, fileChooserParams))
                    builder.setOnCancelListener(FileChooserCancelListener(activity))
                    builder.create().show()
                    // Returning true keeps the callback pending. The click listener or the cancel
                    // listener resolves it later.
                    return true
                }

                // 일반 파일 선택 (이미지가 아닌 경우)
                val success = activity.openFileChooser(fileChooserParams)
                // When the chooser cannot be opened, the static field is cleared without calling
                // the callback, and false reports to the WebView that no chooser is shown.
                if (!success) {
                    TMWebViewActivity.filePathCallback = null
                    return false
                }
                return true
            }
            else -> return super.onShowFileChooser(webView, filePathCallback, fileChooserParams)
        }
    }
}
