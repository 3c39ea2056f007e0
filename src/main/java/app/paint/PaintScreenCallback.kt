package app.paint

import android.view.View
import org.jalsazo.tmbrowser.PaintActivity

/**
 * 그림 화면의 콜백. [kind] 1: 획을 시작하면 빈 캔버스 안내를 숨깁니다.
 */
class PaintScreenCallback(
    private val activity: PaintActivity,
    private val kind: Int,
) : Runnable {
    override fun run() {
        // Other kinds do nothing. It touches views, so run it on the UI thread.
        if (kind == 1) activity.binding.emptyHint.visibility = View.GONE
    }
}
