/*
 * Routes a dialog button press to one action chosen by the mode fixed at construction, ignoring
 * which button was pressed. Modes 0 to 2 need the host to be a MainActivity and any other mode
 * needs a TMWebViewActivity, since each branch casts the host before use.
 */
package app.paint

import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.provider.Settings
import android.widget.Toast
import compat.HostActivity
import org.jalsazo.tmbrowser.MainActivity
import org.jalsazo.tmbrowser.R
import org.jalsazo.tmbrowser.TMWebViewActivity

/**
 * 다이얼로그 버튼 클릭: 권한 요청 / 설정 / 보류 작업 진행 / 저장 취소
 */
class DialogClickHandler(
    private val target: HostActivity,
    private val mode: Int
) : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface?, which: Int) {
        when (mode) {
            0 -> {
                val a = target as MainActivity
                // Requests the activity's required permission set through its registered launcher.
                a.permissionLauncher.launch(a.requiredPermissions)
            }
            1 -> {  // 설정
                val a = target as MainActivity
                // Opens the system details screen for this app, addressed by a package: URI built
                // from its own package name.
                a.startActivity(Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS).apply { data = Uri.fromParts("package", a.packageName, null) })
            }
            2 -> {
                val a = target as MainActivity
                // Resumes the request and options stored on the activity.
                a.continuePending(a.pendingRequest, a.pendingOptions)
            }
            else -> {  // 취소
                val a = target as TMWebViewActivity
                Toast.makeText(a, a.getString(R.string.save_cancelled), Toast.LENGTH_SHORT).show()
            }
        }
    }
}
