/*
 * Before API 31, keeps the clip, source, link URI and extras as plain fields. build returns this
 * object, which ViewContentCompat then gives back unconsumed.
 */
package content

import android.content.ClipData
import android.net.Uri
import android.os.Bundle

/**
 * API 31 전: 같은 값을 그대로 들고 있는 콘텐츠.
 */
class ClipDataBuilderCompat(val clip: ClipData, val source: Int) : ClipDataBuilder {
    var linkUri: Uri? = null
        private set
    var extras: Bundle? = null
        private set

    override fun setLinkUri(uri: Uri?) {
        linkUri = uri
    }

    override fun setExtras(bundle: Bundle?) {
        extras = bundle
    }

    override fun build(): Any = this
}
