package app.paint

import android.view.View
import org.jalsazo.tmbrowser.TMWebViewActivity

/**
 * 네비게이션/옵션 버튼 클릭 처리기.
 * [mode] 값:
 * - 0 ([navBack]): WebView 뒤로가기 (없으면 액티비티 종료).
 * - 1 ([navRefresh]): 캐시 초기화 후 WebView 새로고침.
 * - 그 외: 액티비티 종료.
 */
class NavClickListener(
    private val activity: TMWebViewActivity,
    private val mode: Int,
) : View.OnClickListener {
    companion object {
        const val navBack = 0
        const val navRefresh = 1
    }

    override fun onClick(v: View?) {
        // mode is fixed when the listener is built, so one instance always does the same action.
        when (mode) {
            navBack -> {
                // 뒤로가기 버튼
                if (activity.webView.canGoBack()) {
                    activity.webView.goBack()
                } else {
                    activity.finish()
                }
            }
            navRefresh -> {
                // 새로고침 버튼 - 캐시 초기화 후 새로고침
                activity.webView.clearCache(false)
                activity.webView.reload()
            }
            else -> {
                // 그 외: 액티비티 종료
                activity.finish()
            }
        }
    }
}
