/*
 * Robolectric tests of the main screen's flow, from choosing a model type and camera facing to
 * opening the model page. Each test works on a freshly set-up activity and clicks its buttons by
 * id. It reads what the activity started from the shadow's queue of started intents, and each read
 * removes one intent. When permissions are missing, the flow goes through a confirmation dialog
 * and the system permission request, and on refusal through a second dialog, before the model page
 * opens.
 */
package org.jalsazo.tmbrowser

import android.Manifest.permission.CAMERA
import android.Manifest.permission.RECORD_AUDIO
import android.app.AlertDialog
import android.content.pm.PackageManager
import android.content.pm.PackageManager.PERMISSION_DENIED
import android.content.pm.PackageManager.PERMISSION_GRANTED
import android.os.Looper
import android.provider.Settings
import android.widget.Button
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    private val activity = Robolectric.setupActivity(MainActivity::class.java)

    private fun click(id: Int) = activity.findViewById<Button>(id)!!.performClick()

    /**
     * Idling the main looper lets any work the click posted run before callers check its effects.
     */
    private fun press(dialog: AlertDialog, button: Int) {
        dialog.getButton(button).performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }

    private fun assertOpened(type: String, facing: String?) {
        // This takes the next intent off the queue, so any intent started earlier must already
        // have been read.
        val started = shadowOf(activity).nextStartedActivity
        assertEquals(TMWebViewActivity::class.java.name, started.component!!.className)
        assertEquals(type, started.getStringExtra(TMWebViewActivity.EXTRA_MODEL_TYPE))
        assertEquals(facing, started.getStringExtra(TMWebViewActivity.EXTRA_CAMERA_FACING))
    }

    /** Chooses image, opens, and answers the permission request through the dialog's positive button. */
    private fun requestAndAnswer(result: Int) {
        click(R.id.btnImage)
        click(R.id.btnOpen)
        press(ShadowAlertDialog.getLatestAlertDialog(), AlertDialog.BUTTON_POSITIVE)
        val request = shadowOf(activity).lastRequestedPermission
        assertArrayEquals(arrayOf(CAMERA, RECORD_AUDIO), request.requestedPermissions)
        // Only the system's permission screen starts until the answer comes.
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadowOf(activity).nextStartedActivity.action)
        // The same result is given for camera and microphone, so the answer is either all granted
        // or all refused.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, intArrayOf(result, result))
    }

    @Test
    fun openWithoutModelTypeOnlyShowsToast() {
        click(R.id.btnOpen)
        assertEquals("모델 타입을 먼저 선택해주세요", ShadowToast.getTextOfLatestToast())
        assertNull(shadowOf(activity).nextStartedActivity)
    }

    @Test
    fun openWithPermissionsStartsModelPageWithTypeAndFacing() {
        // With both permissions already held, open goes straight to the model page without any
        // dialog.
        shadowOf(activity.application).grantPermissions(CAMERA, RECORD_AUDIO)
        click(R.id.btnAudio)
        // Pose clicked after audio leaves only pose selected, so the type buttons act as a single
        // choice.
        click(R.id.btnPose)
        click(R.id.btnEnvironment)
        assertTrue(activity.findViewById<Button>(R.id.btnPose)!!.isSelected)
        assertEquals(false, activity.findViewById<Button>(R.id.btnAudio)!!.isSelected)
        click(R.id.btnOpen)
        assertOpened("pose", "environment")
    }

    @Test
    fun grantedAnswerStartsModelPage() {
        requestAndAnswer(PERMISSION_GRANTED)
        // No facing button was clicked, so the facing extra is absent and reads null.
        assertOpened("image", null)
    }

    @Test
    fun refusedAnswerShowsDeniedDialogWithSettingsAndContinue() {
        requestAndAnswer(PERMISSION_DENIED)
        val denied = ShadowAlertDialog.getLatestAlertDialog()
        assertEquals("권한 거부됨", shadowOf(denied).title)
        // The positive button of the refusal dialog opens this app's details page in settings,
        // addressed by a package: URI.
        press(denied, AlertDialog.BUTTON_POSITIVE)
        val settings = shadowOf(activity).nextStartedActivity
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.action)
        assertEquals("package:org.jalsazo.tmbrowser", settings.dataString)
        // The negative button goes on to the model page despite the refusal, keeping the chosen
        // image type.
        press(denied, AlertDialog.BUTTON_NEGATIVE)
        assertOpened("image", null)
    }
}
