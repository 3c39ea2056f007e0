/*
 * Shows a page that another WebView opened as a new window. onCreate builds a bare WebView with
 * JavaScript, DOM storage, a fixed desktop Safari user agent and third-party cookies, and makes it
 * the whole content view. It then places that WebView in the WebView.WebViewTransport carried by
 * the static pendingTransport message and sends the message back to its target. With no pending
 * message the activity finishes at once. Back first steps through the popup's own history, and
 * onDestroy destroys the WebView.
 */
package org.jalsazo.tmbrowser

import android.annotation.SuppressLint
import android.os.Bundle
import android.os.Message
import android.view.WindowManager
import android.webkit.CookieManager
import android.webkit.WebView
import app.paint.BrowserWebViewClient
import app.paint.WebChromeHandler
import compat.HostActivity

/**
 * popup WebView 容器 —— 用 WebView Transport 机制承接新窗口（window.open / target=_blank）。
 *
 * 返回键优先回退 popup WebView 自身历史（canGoBack），否则关闭本页。
 */
class PopupWebViewActivity : HostActivity() {

    /** 待绑定的 WebView transport 消息 */
    companion object {
        /**
         * Shared through the companion, so it must be set before this activity starts; onCreate
         * reads it once and clears it.
         */
        var pendingTransport: Message? = null
    }

    lateinit var popupWebView: WebView

    @JvmField
    var flag: Boolean = false

    override fun onBackPressed() {
        if (popupWebView.canGoBack()) {
            popupWebView.goBack()
        } else {
            @Suppress("DEPRECATION")
            super.onBackPressed()
        }
    }

    @SuppressLint("SetJavaScriptEnabled")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // 最小 WebView（无 URL 输入栏）
        popupWebView = WebView(this).apply {
            settings.javaScriptEnabled = true
            settings.domStorageEnabled = true
            settings.userAgentString =
                "Mozilla/5.0 (Macintosh; Intel Mac OS X 10_15_7) AppleWebKit/605.1.15 " +
                "(KHTML, like Gecko) Version/17.0 Safari/605.1.15"
            settings.javaScriptCanOpenWindowsAutomatically = true
            // With multiple-window support off, this popup's own window.open or target=_blank
            // requests are not passed on as further windows.
            settings.setSupportMultipleWindows(false)

            CookieManager.getInstance().setAcceptThirdPartyCookies(this, true)

            webViewClient = BrowserWebViewClient(this@PopupWebViewActivity, 0)
            webChromeClient = WebChromeHandler(this@PopupWebViewActivity, 0)

            isFocusable = true
            isFocusableInTouchMode = true
        }

        setContentView(popupWebView)

        // 键盘弹出时调整布局（ADJUST_RESIZE）
        @Suppress("DEPRECATION")
        window.setSoftInputMode(
            WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE
        )

        // 绑定 Transport：将 popup WebView 设为 Transport 的目标，并发回消息
        pendingTransport?.let { msg ->
            (msg.obj as? WebView.WebViewTransport)?.webView = popupWebView
            // The transport's webView is assigned first because the message's target reads it once
            // the message arrives.
            msg.sendToTarget()
            // Cleared so a later instance cannot send the same, already delivered message again.
            pendingTransport = null
            android.util.Log.d("PopupWebView", "Popup WebView connected via Transport")
        } ?: run {
            android.util.Log.e("PopupWebView", "No pending transport message, closing")
            finish()
        }
    }

    /**
     * popupWebView is assigned before the transport check, so it is initialized here even when
     * onCreate finished early.
     */
    override fun onDestroy() {
        // Activity 销毁时释放 popup WebView
        popupWebView.destroy()
        super.onDestroy()
        android.util.Log.d("PopupWebView", "PopupWebViewActivity destroyed")
    }
}
