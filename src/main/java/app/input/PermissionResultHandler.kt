/*
 * Routes two kinds of callback to one target object: a permission-request result, and content
 * committed from an input method. onActivityResult treats target as MainActivity and either shows
 * a denial dialog or resumes the work stored in pendingRequest and pendingOptions. commitContent
 * treats target as a View, optionally takes the content's read permission, then wraps its URI in a
 * clip for ViewContentCompat. Each method casts target to a different type, so a call that does
 * not match the target's type throws ClassCastException.
 */
package app.input

import android.app.AlertDialog
import android.content.ClipData
import android.os.Build
import android.os.Bundle
import android.util.Log
import android.view.View
import app.paint.DialogClickHandler
import common.ContentInfoHolder
import content.ClipDataBuilder
import content.ClipDataBuilderApi31
import content.ClipDataBuilderCompat
import content.ViewContentCompat
import callback.ResultCallback
import org.jalsazo.tmbrowser.MainActivity

class PermissionResultHandler(private val target: Any) : ResultCallback, androidx.activity.result.ActivityResultCallback<Any> {

    override fun onActivityResult(result: Any) {
        val activity = target as MainActivity
        val permissionsMap = result as Map<String, Boolean>

        // 요청한 권한이 모두 허용되었는지 확인합니다.
        val isGranted = permissionsMap.entries.isEmpty() || permissionsMap.entries.all { it.value }

        if (!isGranted) {
            AlertDialog.Builder(activity).apply {
                setTitle("권한 거부됨")
                setMessage("일부 기능이 제한될 수 있습니다. 설정에서 권한을 허용해주세요.")
                setPositiveButton("설정으로 이동", DialogClickHandler(activity, 1))
                setNegativeButton("계속하기", DialogClickHandler(activity, 2))
                create().show()
            }
            // Returning here leaves the pending work unresumed; the buttons pass codes 1 and 2 to
            // DialogClickHandler to tell the choices apart.
            return
        }

        // 권한 확보 후 보류 중이던 작업 재개
        activity.continuePending(activity.pendingRequest, activity.pendingOptions)
    }

    override fun commitContent(handler: ContentInfoHolder, flags: Int, bundle: Bundle?): Boolean {
        val view = target as View
        val info = handler.impl
        var optionsBundle = bundle

        // Permission is requested only when SDK is 25 or higher and bit 1 of flags is set; a
        // failure returns false before anything is delivered.
        if (Build.VERSION.SDK_INT >= 25 && (flags and 1) != 0) {
            try {
                info.requestPermission()
            } catch (e: Exception) {
                Log.w("InputConnectionCompat", "Can't insert content from IME; requestPermission() failed", e)
                return false
            }
            val inputContentInfo = info.getInputContentInfo()
            // The caller's bundle is copied rather than modified before the content info is added.
            if (bundle == null) optionsBundle = Bundle()
            else optionsBundle = Bundle(bundle)
            optionsBundle.putParcelable("androidx.core.view.extra.INPUT_CONTENT_INFO", inputContentInfo)
        }

        // Without the permission branch, optionsBundle is still the caller's bundle, possibly
        // null, and goes into the extras unchanged.
        val clip = ClipData(info.description, ClipData.Item(info.getContentUri()))
        val builder: ClipDataBuilder = if (Build.VERSION.SDK_INT >= 31) {
            ClipDataBuilderApi31(clip, 2)
        } else {
            ClipDataBuilderCompat(clip, 2)
        }
        builder.setLinkUri(info.getLinkUri())
        builder.setExtras(optionsBundle)

        // Returns true only when performReceiveContent returns null; any other returned value
        // makes this false.
        return ViewContentCompat.performReceiveContent(view, builder.build()) == null
    }
}
