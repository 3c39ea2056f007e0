package app.paint

import android.view.View
import android.widget.Toast
import org.jalsazo.tmbrowser.MainActivity

/**
 * MainActivity 버튼 클릭: 모델 열기 / 이미지 / 오디오 / 포즈 / 사용자 / 환경
 */
class MainButtonClickListener(
    private val activity: MainActivity,
    private val action: Int
) : View.OnClickListener {
    /**
     * Actions 0 to 5 map to open, image, audio, pose, user and environment; any value above 4
     * falls through to "environment".
     */
    override fun onClick(v: View?) {
        when (action) {
            // Opening needs a chosen model type; when none is set, the user only sees a toast.
            0 -> { val a = activity; val modelType = a.selectedModelType

                if (modelType != null) a.openModel(modelType, null) else Toast.makeText(a,

                "모델 타입을 먼저 선택해주세요",

                Toast.LENGTH_SHORT).show() }
            1 -> { val a = activity; a.

                    selectModelType("image") }
            2 -> { val a = activity; a.

                    selectModelType("audio") }
            3 -> { val a = activity; a.

                    selectModelType("pose") }
            4 -> { val a = activity; a.

                    selectCameraFacing("user") }
            else -> { val a = activity; a.

                    selectCameraFacing("environment") }
        }
    }
}
