/*
 * Drives TMWebViewActivity under Robolectric through its download and file-picking paths.
 * Downloads are triggered through the WebView's download listener or by calling the GFEABridge
 * object directly. Saves are checked in the public Downloads folder, in toasts and in the media
 * scanner record. File picks go through the chrome client's onShowFileChooser, answered either
 * through an input dialog or directly by the system chooser, and results land in picked. waitFor
 * pumps the main looper because saving passes through background threads.
 */
package org.jalsazo.tmbrowser

import android.app.Activity
import android.app.AlertDialog
import android.app.DownloadManager
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Environment
import android.os.Looper
import android.util.Base64
import android.view.ViewGroup
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.widget.EditText
import app.paint.WebBridge
import java.io.ByteArrayOutputStream
import java.io.File
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream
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
import org.robolectric.shadows.ShadowMediaScannerConnection
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class DownloadsAndFilePickingTest {
    /**
     * Built fresh for each test with model type image; no camera facing extra is set.
     */
    private val activity = Robolectric.buildActivity(
        TMWebViewActivity::class.java, Intent().putExtra(TMWebViewActivity.EXTRA_MODEL_TYPE, "image")
    ).setup().get()
    private val web = shadowOf(activity.webView)
    /**
     * The bridge is fetched by the name the activity registered, so tests call it just as page
     * scripts do.
     */
    private val bridge = web.getJavascriptInterface("GFEABridge") as WebBridge
    private val downloads = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS)
    /**
     * Starts as an empty array, not null, so a later null proves the callback was answered with
     * null.
     */
    private var picked: Array<Uri>? = arrayOf()
    private val callback = ValueCallback<Array<Uri>> { picked = it }

    /**
     * Minimal chooser params; createIntent uses only the first accept type as its MIME type.
     */
    private class Params(private val types: Array<String>) : WebChromeClient.FileChooserParams() {
        override fun getMode() = MODE_OPEN
        override fun getAcceptTypes() = types
        override fun isCaptureEnabled() = false
        override fun getTitle(): CharSequence? = null
        override fun getFilenameHint(): String? = null
        override fun createIntent() = Intent(Intent.ACTION_GET_CONTENT).setType(types.first())
    }

    /** Runs the main looper until [done] holds; the save paths hop through background threads. */
    private fun waitFor(done: () -> Boolean) {
        // Uses a ten-second deadline; each round sleeps 20 ms and then runs the tasks posted to
        // the main looper.
        val end = System.currentTimeMillis() + 10_000
        while (!done()) {
            assertTrue("timed out", System.currentTimeMillis() < end)
            Thread.sleep(20)
            shadowOf(Looper.getMainLooper()).idle()
        }
    }

    private fun modelZip(): ByteArray {
        val bytes = ByteArrayOutputStream()
        ZipOutputStream(bytes).use { zip ->
            for (name in listOf("model.json", "metadata.json", "weights.bin")) {
                // Each entry holds its own name as bytes, which is enough for a byte-for-byte
                // comparison after saving.
                zip.putNextEntry(ZipEntry(name)); zip.write(name.toByteArray()); zip.closeEntry()
            }
        }
        return bytes.toByteArray()
    }

    /** Hands the page's blob to the bridge and waits for the name dialog. */
    private fun offerSave(data: ByteArray): AlertDialog {
        // Remembered so the wait ends only when a new dialog appears, not on one left over from an
        // earlier save.
        val before = ShadowAlertDialog.getLatestAlertDialog()
        bridge.saveBlobFile("project.tm", Base64.encodeToString(data, Base64.NO_WRAP), "application/zip")
        waitFor { ShadowAlertDialog.getLatestAlertDialog().let { it != null && it !== before } }
        return ShadowAlertDialog.getLatestAlertDialog()
    }

    /**
     * The name field is the first child of the dialog's custom view.
     */
    private fun nameField(dialog: AlertDialog) =
        (shadowOf(dialog).view as ViewGroup).getChildAt(0) as EditText

    @Test
    fun blobDownloadFetchesThroughTheBridge() {
        // The content disposition names the file "cats". The test expects the generated script to
        // fetch the blob and save it as cats.tm.
        web.downloadListener.onDownloadStart("blob:https://x/1", "UA", "attachment; filename=\"cats\"", "application/zip", 9)
        val script = web.lastEvaluatedJavascript
        assertTrue(script.contains("fetch('blob:https://x/1')"))
        assertTrue(script.contains("GFEABridge.saveBlobFile('cats.tm'"))
    }

    @Test
    fun modelZipIsOfferedAsZipAndSavedIntoDownloadsWithoutOverwriting() {
        val data = modelZip()
        val first = offerSave(data)
        // A zip holding model files is offered with the base name model, together with a message
        // that mentions zip.
        assertEquals("model", nameField(first).text.toString())
        assertTrue(shadowOf(first).message.contains("zip"))
        // Only forbidden characters: the offered name is used.
        nameField(first).setText("/:*?")
        first.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        waitFor { File(downloads, "model.zip").exists() && ShadowToast.getTextOfLatestToast() != null }
        assertArrayEquals(data, File(downloads, "model.zip").readBytes())
        assertTrue(ShadowToast.getTextOfLatestToast().contains("model.zip"))
        // The written file itself is handed to the media index.
        assertTrue(ShadowMediaScannerConnection.getSavedPaths().contains(File(downloads, "model.zip").absolutePath))

        // Saving the same data under the default name again must leave the existing model.zip in
        // place and give the copy the (1) suffix.
        offerSave(data).getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        waitFor { File(downloads, "model(1).zip").exists() }
        assertArrayEquals(data, File(downloads, "model(1).zip").readBytes())
    }

    @Test
    fun cancellingTheNameDialogSavesNothing() {
        offerSave(modelZip()).getButton(AlertDialog.BUTTON_NEGATIVE).performClick()
        // Runs pending main-looper work before the toast is checked.
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(activity.getString(R.string.save_cancelled), ShadowToast.getTextOfLatestToast())
        // listFiles gives null when the folder does not exist yet, so null also counts as nothing
        // saved.
        assertTrue(downloads.listFiles().isNullOrEmpty())
    }

    @Test
    fun plainDownloadGoesToDownloadManager() {
        // An ordinary https URL bypasses the bridge, giving one DownloadManager request and a
        // start toast that names the file.
        web.downloadListener.onDownloadStart("https://x/model.zip", "UA", null, "application/zip", 9)
        val manager = activity.getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager
        assertEquals(1, shadowOf(manager).requestCount)
        assertEquals("다운로드 시작: model.zip", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun imageRequestCanBeDrawnAndTheDrawingReachesThePage() {
        assertTrue(web.webChromeClient.onShowFileChooser(activity.webView, callback, Params(arrayOf("image/*"))))
        val dialog = shadowOf(ShadowAlertDialog.getLatestAlertDialog())
        // For image types, the first item in the input dialog is drawing.
        assertEquals(activity.getString(R.string.input_method_draw), dialog.items[0])
        dialog.clickOnItem(0)
        val paint = shadowOf(activity).nextStartedActivityForResult
        assertEquals(PaintActivity::class.java.name, paint.intent.component!!.className)
        // The paint screen is started with code 1001, which onActivityResult maps from result_uri
        // to the picked Uri.
        assertEquals(activity.resultUriRequestCode, paint.requestCode)
        shadowOf(activity).receiveResult(paint.intent, Activity.RESULT_OK, Intent().putExtra("result_uri", "content://p/d.png"))
        assertArrayEquals(arrayOf(Uri.parse("content://p/d.png")), picked)
        // The shared callback is cleared after it answers.
        assertNull(TMWebViewActivity.filePathCallback)
    }

    @Test
    fun cancellingTheInputDialogAnswersNull() {
        // A specific image type still gets the input dialog, and cancelling that dialog answers
        // the page with null.
        web.webChromeClient.onShowFileChooser(activity.webView, callback, Params(arrayOf("image/png")))
        ShadowAlertDialog.getLatestAlertDialog().cancel()
        shadowOf(Looper.getMainLooper()).idle()
        assertNull(picked)
    }

    @Test
    fun otherRequestsGoStraightToSystemChooser() {
        assertTrue(web.webChromeClient.onShowFileChooser(activity.webView, callback, Params(arrayOf(".csv"))))
        val chooser = shadowOf(activity).nextStartedActivityForResult
        assertEquals(Intent.ACTION_GET_CONTENT, chooser.intent.action)
        // Non-image types skip the dialog entirely.
        assertNull(ShadowAlertDialog.getLatestAlertDialog())
    }
}
