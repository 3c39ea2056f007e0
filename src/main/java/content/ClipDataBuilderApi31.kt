/*
 * From API 31, forwards the link URI and extras to a framework ContentInfo.Builder made at
 * construction. build returns the ContentInfo that ViewContentCompat casts and hands to the view.
 */
package content

import android.content.ClipData
import android.net.Uri
import android.os.Bundle
import android.view.ContentInfo

/**
 * API 31부터: 프레임워크의 [ContentInfo]를 만듭니다.
 */
class ClipDataBuilderApi31(clip: ClipData, source: Int) : ClipDataBuilder {
    private val builder = ContentInfo.Builder(clip, source)

    override fun setLinkUri(uri: Uri?) {
        builder.setLinkUri(uri)
    }

    override fun setExtras(bundle: Bundle?) {
        builder.setExtras(bundle)
    }

    override fun build(): Any = builder.build()
}
