/*
 * Lets the user pick a model type and a camera facing, then starts TMWebViewActivity with them as
 * extras once camera and microphone permissions are held. Button clicks go to
 * MainButtonClickListener with an index, and the selection methods record each choice and
 * highlight the matching button. When permissions are missing, openModel parks the request in
 * pendingRequest and pendingOptions and shows a dialog. A permission result reaches
 * PermissionResultHandler through PermissionLauncher.
 */
package org.jalsazo.tmbrowser

import android.Manifest
import android.app.AlertDialog
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle
import android.widget.Button
import androidx.activity.result.ActivityResultCallback
import app.input.PermissionResultHandler
import app.paint.DialogClickHandler
import app.paint.MainButtonClickListener
import compat.HostActivity

/**
 * 시작 화면: 모델 타입과 카메라 방향을 고른 뒤 모델 페이지를 엽니다.
 */
class MainActivity : HostActivity() {

    val requiredPermissions = arrayOf(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO)
    val permissionLauncher = PermissionLauncher(PermissionResultHandler(this))

    var selectedModelType: String? = null
    var selectedCameraFacing: String? = null

    // 권한을 기다리는 동안 보류된 요청
    var pendingRequest: String? = null
    var pendingOptions: String? = null

    private val typeButtons = mapOf(R.id.btnImage to "image", R.id.btnAudio to "audio", R.id.btnPose to "pose")
    private val facingButtons = mapOf(R.id.btnUser to "user", R.id.btnEnvironment to "environment")

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        // Each button's position in the list becomes its action index: btnOpen is 0, btnImage is
        // 1, and so on through btnEnvironment at 5.
        listOf(R.id.btnOpen, R.id.btnImage, R.id.btnAudio, R.id.btnPose, R.id.btnUser, R.id.btnEnvironment)
            .forEachIndexed { action, id -> findViewById<Button>(id)!!.setOnClickListener(MainButtonClickListener(this, action)) }
    }

    fun selectModelType(type: String) {
        selectedModelType = type
        // Only the button whose value equals type ends up selected; if type matches no entry, none
        // is selected.
        typeButtons.forEach { (id, value) -> findViewById<Button>(id)!!.isSelected = value == type }
    }

    fun selectCameraFacing(facing: String) {
        selectedCameraFacing = facing
        facingButtons.forEach { (id, value) -> findViewById<Button>(id)!!.isSelected = value == facing }
    }

    fun openModel(modelType: String, options: String?) {
        // Both camera and microphone must be granted; a single missing permission routes to the
        // dialog.
        if (requiredPermissions.all { checkSelfPermission(it) == PackageManager.PERMISSION_GRANTED }) {
            continuePending(modelType, options)
            return
        }
        pendingRequest = modelType
        pendingOptions = options
        AlertDialog.Builder(this).apply {
            setTitle("권한 필요")
            setMessage("카메라와 마이크로 모델을 학습하려면 권한이 필요합니다.")
            setPositiveButton("권한 요청", DialogClickHandler(this@MainActivity, 0))
            setNegativeButton(R.string.cancel, null)
            create().show()
        }
    }

    fun continuePending(modelType: String?, options: String?) {
        // A null type returns early and leaves the pending fields as they were.
        val type = modelType ?: return
        pendingRequest = null
        pendingOptions = null
        // The camera facing is sent even when none was picked, as a null extra.
        startActivity(
            Intent(this, TMWebViewActivity::class.java)
                .putExtra(TMWebViewActivity.EXTRA_MODEL_TYPE, type)
                .putExtra(TMWebViewActivity.EXTRA_CAMERA_FACING, selectedCameraFacing)
                .putExtra(TMWebViewActivity.EXTRA_OPTIONS, options)
        )
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        // Only request code 1 is forwarded; results for any other code are ignored.
        if (requestCode == PERMISSION_REQUEST) permissionLauncher.onResult(permissions, grantResults)
    }

    /** 시스템에 권한을 요청하고 그 결과를 권한 이름별 허용 여부로 [callback]에 넘깁니다. */
    inner class PermissionLauncher(private val callback: ActivityResultCallback<Any>) {
        fun launch(permissions: Array<String>) = requestPermissions(permissions, PERMISSION_REQUEST)

        /**
         * Pairs names with results by position, so [CAMERA, RECORD_AUDIO] with [GRANTED, DENIED]
         * becomes {CAMERA=true, RECORD_AUDIO=false}. Empty arrays give an empty map.
         */
        fun onResult(permissions: Array<String>, grantResults: IntArray) = callback.onActivityResult(
            permissions.zip(grantResults.toList()).associate { (name, result) -> name to (result == PackageManager.PERMISSION_GRANTED) }
        )
    }

    companion object {
        const val PERMISSION_REQUEST = 1
    }
}
