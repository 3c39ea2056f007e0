package compat

import android.Manifest
import android.content.pm.PackageManager
import android.webkit.PermissionRequest
import android.widget.Toast
import java.io.File
import kotlin.jvm.internal.Ref

/**
 * UI 스레드에서 실행되는 알림 작업. [kind] 값:
 * - 3: 페이지가 보낸 오류 문구 ([payload]: String)
 * - 4: 저장된 파일 이름 ([payload]: Ref.ObjectRef<File>)
 * - 5: 저장 실패 ([payload]: Exception)
 * - 6: 페이지의 카메라/마이크 요청에 답함 ([payload]: PermissionRequest)
 */
class ErrorDisplayTask(
    private val kind: Int,
    private val activity: HostActivity,
    private val payload: Any?,
) : Runnable {

    /**
     * Each kind expects its own payload type, and a mismatched payload throws ClassCastException.
     * Unknown kinds do nothing.
     */
    override fun run() {
        when (kind) {
            3 -> toast("오류: $payload")
            4 -> {
                // The generic type is erased, so only the ObjectRef part of this cast is checked.
                @Suppress("UNCHECKED_CAST")
                val file = (payload as Ref.ObjectRef<File>).element
                toast("다운로드 폴더에 저장됨: ${file.name}")
            }
            // An exception without a message shows as "null".
            5 -> toast("저장 실패: ${(payload as Exception).message}")
            6 -> {
                val request = payload as PermissionRequest
                // 앱이 가진 안드로이드 권한에 해당하는 자원만 허용합니다.
                val granted = request.resources.filter { resource ->
                    val permission = when (resource) {
                        // Resources other than camera and microphone map to no permission and are
                        // never granted.
                        PermissionRequest.RESOURCE_VIDEO_CAPTURE -> Manifest.permission.CAMERA
                        PermissionRequest.RESOURCE_AUDIO_CAPTURE -> Manifest.permission.RECORD_AUDIO
                        else -> null
                    }
                    // The page gets a resource only if the app itself already holds the matching
                    // Android permission.
                    permission != null && activity.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED
                }
                // If nothing is granted, the request is denied rather than granted with an empty
                // set.
                if (granted.isEmpty()) request.deny() else request.grant(granted.toTypedArray())
            }
        }
    }

    private fun toast(text: String) = Toast.makeText(activity, text, Toast.LENGTH_LONG).show()
}
