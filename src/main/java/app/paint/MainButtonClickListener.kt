/*
 * Maps an action code, fixed at construction, to a MainActivity call: 0 opens a model, 1 to 3
 * select a model type, 4 selects the "user" camera facing and any other code "environment".
 */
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
    override fun onClick(v: View?) {
        when (action) {
            0 -> {
                val modelType = activity.selectedModelType
                // Opening needs a selected model type; without one only a toast is shown.
                if (modelType != null) activity.openModel(modelType, null)
                else Toast.makeText(activity, "모델 타입을 먼저 선택해주세요", Toast.LENGTH_SHORT).show()
            }
            1 -> activity.selectModelType("image")
            2 -> activity.selectModelType("audio")
            3 -> activity.selectModelType("pose")
            4 -> activity.selectCameraFacing("user")
            else -> activity.selectCameraFacing("environment")
        }
    }
}
