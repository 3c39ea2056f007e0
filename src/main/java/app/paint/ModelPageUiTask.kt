package app.paint

import android.widget.Toast
import org.jalsazo.tmbrowser.TMWebViewActivity

/**
 * UI 스레드에서 실행되는 모델 페이지 작업. [kind] 12: 모델을 불러왔다고 알립니다.
 */
class ModelPageUiTask(
    private val kind: Int,
    private val activity: TMWebViewActivity,
) : Runnable {
    override fun run() {
        // Other kinds do nothing. It shows a toast, so it must run on the UI thread.
        if (kind == 12) Toast.makeText(activity, "모델을 불러왔습니다", Toast.LENGTH_SHORT).show()
    }
}
