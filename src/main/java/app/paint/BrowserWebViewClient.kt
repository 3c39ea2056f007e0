package app.paint

import android.view.View
import android.webkit.WebView
import android.webkit.WebViewClient
import compat.HostActivity
import org.jalsazo.tmbrowser.TMWebViewActivity

/**
 * WebView 탐색 처리기. 어느 모드든 탐색은 자기 WebView 안에서 이어집니다.
 * - 0: 팝업([org.jalsazo.tmbrowser.PopupWebViewActivity]) WebView.
 * - 1: 메인 WebView: 로딩이 끝나면 진행 표시를 숨기고, 고른 카메라 방향을 페이지에 적용합니다.
 */
class BrowserWebViewClient(
    private val host: HostActivity,
    private val mode: Int,
) : WebViewClient() {

    override fun onPageFinished(view: WebView?, url: String?) {
        super.onPageFinished(view, url)
        // Only the main WebView has a progress bar and applies a camera facing. Popup WebViews
        // stop here.
        if (mode != 1) return
        // This cast assumes mode 1 always comes with a TMWebViewActivity host.
        val activity = host as TMWebViewActivity
        activity.binding.progressBar.visibility = View.GONE
        // With no facing picked, the page's camera requests are left as they are. The
        // __facingApplied flag keeps getUserMedia from being wrapped twice when a page finishes
        // loading more than once.
        val facing = activity.cameraFacing ?: return
        // getUserMedia의 video 제약에 facingMode를 더합니다.
        view?.evaluateJavascript(
            """
            (function() {
                var md = navigator.mediaDevices;
                if (!md || md.__facingApplied) return;
                md.__facingApplied = true;
                var getUserMedia = md.getUserMedia.bind(md);
                md.getUserMedia = function(c) {
                    if (c && c.video) c.video = Object.assign(c.video === true ? {} : c.video, { facingMode: '$facing' });
                    return getUserMedia(c);
                };
            })();
            """.trimIndent(), null
        )
    }
}
