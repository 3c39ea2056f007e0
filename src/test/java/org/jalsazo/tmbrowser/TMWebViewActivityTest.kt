/*
 * Robolectric tests of the web page screen, set up with model type "audio" and camera facing
 * "user" in its intent. Through the WebView's shadow they check the loaded training URL, the
 * installed JavaScript bridge and clients, the navigation buttons and the progress bar. They also
 * check that a finished page gets the camera facing injected. The chrome client answers a page's
 * permission requests from what the app holds. It opens new windows in a popup activity, which
 * hands its own WebView back through the window message.
 */
package org.jalsazo.tmbrowser

import android.Manifest.permission.CAMERA
import android.content.Intent
import android.net.Uri
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.view.View
import android.webkit.PermissionRequest
import android.webkit.WebView
import app.paint.BlobAwareDownloadListener
import app.paint.BrowserWebViewClient
import app.paint.WebBridge
import app.paint.WebChromeHandler
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class TMWebViewActivityTest {
    private val activity = Robolectric.buildActivity(
        TMWebViewActivity::class.java,
        Intent().putExtra(TMWebViewActivity.EXTRA_MODEL_TYPE, "audio").putExtra(TMWebViewActivity.EXTRA_CAMERA_FACING, "user")
    ).setup().get()
    /**
     * The shadow records the loaded URL, evaluated JavaScript, installed clients, and counts of
     * back and reload calls.
     */
    private val web = shadowOf(activity.webView)

    /** A page's request for [resources]; records what it was answered. */
    private class Request(private val resources: Array<String>) : PermissionRequest() {
        var granted: Array<String>? = null
        var denied = false
        override fun getOrigin(): Uri = Uri.parse("https://teachablemachine.withgoogle.com")
        override fun getResources() = resources
        override fun grant(resources: Array<String>) { granted = resources }
        override fun deny() { denied = true }
    }

    @Test
    fun loadsTrainingPageOfChosenTypeWithBridgeAndClients() {
        // The type extra becomes the last path segment of the training URL.
        assertEquals("https://teachablemachine.withgoogle.com/train/audio", web.lastLoadedUrl)
        assertTrue(web.getJavascriptInterface("GFEABridge") is WebBridge)
        assertTrue(web.webViewClient is BrowserWebViewClient)
        assertTrue(web.webChromeClient is WebChromeHandler)
        assertTrue(web.downloadListener is BlobAwareDownloadListener)
        assertTrue(activity.webView.settings.javaScriptEnabled)
        assertTrue(activity.webView.settings.supportMultipleWindows())
    }

    @Test
    fun navigationButtons() {
        // Back moves back in history while there is history; with none, it closes the screen.
        web.setCanGoBack(true)
        activity.binding.btnBack.performClick()
        assertEquals(1, web.goBackInvocations)
        activity.binding.btnRefresh.performClick()
        assertEquals(1, web.reloadInvocations)
        assertTrue(!activity.isFinishing)
        web.setCanGoBack(false)
        activity.binding.btnBack.performClick()
        assertTrue(activity.isFinishing)
    }

    @Test
    fun closeButtonCloses() {
        activity.binding.btnClose.performClick()
        assertTrue(activity.isFinishing)
    }

    @Test
    fun progressShowsWhileLoadingAndFinishedPageGetsCameraFacing() {
        // Progress of 40, short of complete, shows the bar.
        web.webChromeClient.onProgressChanged(activity.webView, 40)
        assertEquals(View.VISIBLE, activity.binding.progressBar.visibility)
        web.webViewClient.onPageFinished(activity.webView, web.lastLoadedUrl)
        assertEquals(View.GONE, activity.binding.progressBar.visibility)
        // After a page finishes, the JavaScript it runs carries the intent's facing, here 'user',
        // as the facingMode value.
        assertTrue(web.lastEvaluatedJavascript.contains("facingMode: 'user'"))
    }

    @Test
    fun bridgeCallsTellTheUser() {
        val bridge = web.getJavascriptInterface("GFEABridge") as WebBridge
        bridge.onError("모델 없음")
        // Errors are shown with an "오류: " prefix, while a loaded model gives a fixed message
        // without its URL.
        assertEquals("오류: 모델 없음", ShadowToast.getTextOfLatestToast())
        bridge.onModelLoaded("https://example.com/model.json")
        assertEquals("모델을 불러왔습니다", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun pageCameraRequestGetsOnlyWhatTheAppHolds() {
        val both = arrayOf(PermissionRequest.RESOURCE_VIDEO_CAPTURE, PermissionRequest.RESOURCE_AUDIO_CAPTURE)
        val refused = Request(both)
        // With neither permission held, the whole request is denied rather than granted empty.
        web.webChromeClient.onPermissionRequest(refused)
        assertTrue(refused.denied)

        // With only the camera held, audio capture is dropped and video capture alone is granted.
        shadowOf(activity.application).grantPermissions(CAMERA)
        val cameraOnly = Request(both)
        web.webChromeClient.onPermissionRequest(cameraOnly)
        assertArrayEquals(arrayOf(PermissionRequest.RESOURCE_VIDEO_CAPTURE), cameraOnly.granted)
    }

    @Test
    fun windowOpenIsAnsweredByPopupActivity() {
        var delivered: Any? = null
        // This handler stands in for the page that opened the window and records the object its
        // message carries.
        val opener = Handler(Looper.getMainLooper()) { delivered = it.obj; true }
        val transport = activity.webView.WebViewTransport()
        val message = Message.obtain(opener, 0, transport)
        // Returning true means the client takes the window and will send the message itself later.
        assertTrue(web.webChromeClient.onCreateWindow(activity.webView, false, true, message))
        val started = shadowOf(activity).nextStartedActivity
        assertEquals(PopupWebViewActivity::class.java.name, started.component!!.className)

        val popup = Robolectric.buildActivity(PopupWebViewActivity::class.java, started).setup().get()
        // Idling delivers the message the popup sent, which runs the opener's handler.
        shadowOf(Looper.getMainLooper()).idle()
        assertSame(popup.popupWebView, transport.webView)
        assertSame(transport, delivered)
        // The popup takes the pending transport and clears it, so a later popup cannot pick it up
        // again.
        assertNull(PopupWebViewActivity.pendingTransport)

        // With no transport waiting, a popup has nothing to show and finishes at once.
        val orphan = Robolectric.buildActivity(PopupWebViewActivity::class.java).setup().get()
        assertTrue(orphan.isFinishing)
    }
}
