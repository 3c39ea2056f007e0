/*
 * Hosts the model training page in a WebView and relays file picks back to it. onCreate wires up
 * the navigation buttons, enables scripts and storage, exposes WebBridge to the page as
 * GFEABridge, and loads the training URL with the requested model type appended. File requests
 * leave either through openFileChooser or through a request with code 1001. onActivityResult turns
 * either result into the Uri array handed to the shared filePathCallback.
 */
package org.jalsazo.tmbrowser

import android.annotation.SuppressLint
import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebView
import app.paint.BlobAwareDownloadListener
import app.paint.BrowserWebViewClient
import app.paint.NavClickListener
import app.paint.WebBridge
import app.paint.WebChromeHandler
import compat.HostActivity
import databinding.ActivityTmWebViewBinding

/**
 * Teachable Machine 학습 페이지를 띄우는 WebView 화면.
 */
class TMWebViewActivity : HostActivity() {

    companion object {
        const val EXTRA_MODEL_TYPE = "modelType"
        const val EXTRA_CAMERA_FACING = "cameraFacing"
        const val EXTRA_OPTIONS = "options"
        const val TRAIN_URL = "https://teachablemachine.withgoogle.com/train/"
        private const val FILE_CHOOSER_REQUEST = 1002

        /** 페이지가 기다리는 파일 선택 결과 콜백 */
        var filePathCallback: ValueCallback<Array<Uri>>? = null
    }

    lateinit var binding: ActivityTmWebViewBinding
    val webView: WebView get() = binding.webView
    val resultUriRequestCode = 1001
    /**
     * Read from the intent on each access; BrowserWebViewClient uses it once the page has loaded.
     */
    val cameraFacing: String? get() = intent.getStringExtra(EXTRA_CAMERA_FACING)

    @SuppressLint("SetJavaScriptEnabled")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // binding must be assigned before any use of webView, because that getter reads it.
        binding = ActivityTmWebViewBinding.inflate(layoutInflater)
        setContentView(binding.root)
        binding.btnBack.setOnClickListener(NavClickListener(this, NavClickListener.navBack))
        binding.btnRefresh.setOnClickListener(NavClickListener(this, NavClickListener.navRefresh))
        binding.btnClose.setOnClickListener(NavClickListener(this, 2))

        webView.settings.javaScriptEnabled = true
        webView.settings.domStorageEnabled = true
        webView.settings.javaScriptCanOpenWindowsAutomatically = true
        // window.open이 WebChromeHandler.onCreateWindow로 전달되도록 다중 창을 켭니다.
        webView.settings.setSupportMultipleWindows(true)
        webView.addJavascriptInterface(WebBridge(this), "GFEABridge")
        webView.setDownloadListener(BlobAwareDownloadListener(this))
        webView.webChromeClient = WebChromeHandler(this, 1)
        webView.webViewClient = BrowserWebViewClient(this, 1)
        // For example, model type "image" loads TRAIN_URL followed by image.
        webView.loadUrl(TRAIN_URL + intent.getStringExtra(EXTRA_MODEL_TYPE))
    }

    /** 페이지의 파일 선택 인텐트를 시작합니다. 받을 액티비티가 없으면 false. */
    fun openFileChooser(params: WebChromeClient.FileChooserParams?): Boolean {
        // A null params or a null intent returns false without starting anything.
        val intent = params?.createIntent() ?: return false
        return try {
            startActivityForResult(intent, FILE_CHOOSER_REQUEST)
            true
        } catch (e: ActivityNotFoundException) {
            false
        }
    }

    @Deprecated("Deprecated in Java")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Unknown request codes return before the callback is touched, which leaves it pending.
        val result = when (requestCode) {
            // Only a RESULT_OK reply carrying result_uri yields a one-element array; anything else
            // sends null to the page.
            resultUriRequestCode -> data?.getStringExtra("result_uri")
                ?.takeIf { resultCode == RESULT_OK }?.let { arrayOf(Uri.parse(it)) }
            FILE_CHOOSER_REQUEST -> WebChromeClient.FileChooserParams.parseResult(resultCode, data)
            else -> return
        }
        filePathCallback?.onReceiveValue(result)
        // Cleared after one answer, so a later result cannot reach a callback the page has already
        // consumed.
        filePathCallback = null
    }
}
