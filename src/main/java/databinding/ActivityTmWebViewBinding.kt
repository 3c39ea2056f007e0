/*
 * Resolves the web screen's WebView, progress bar and three buttons once, at construction. A
 * missing id throws immediately because every lookup uses !!.
 */
package databinding

import android.view.LayoutInflater
import android.view.View
import android.webkit.WebView
import android.widget.Button
import android.widget.ProgressBar
import org.jalsazo.tmbrowser.R

/**
 * res/layout/activity_tm_web_view.xml의 뷰 바인딩.
 */
class ActivityTmWebViewBinding private constructor(val root: View) {
    val webView: WebView = root.findViewById(R.id.webView)!!
    val progressBar: ProgressBar = root.findViewById(R.id.progressBar)!!
    val btnBack: Button = root.findViewById(R.id.btnBack)!!
    val btnRefresh: Button = root.findViewById(R.id.btnRefresh)!!
    val btnClose: Button = root.findViewById(R.id.btnClose)!!

    companion object {
        /**
         * The root is inflated detached, ready for the activity to pass to setContentView.
         */
        fun inflate(inflater: LayoutInflater) =
            ActivityTmWebViewBinding(inflater.inflate(R.layout.activity_tm_web_view, null, false))
    }
}
