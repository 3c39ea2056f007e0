package content

import android.net.Uri
import android.os.Bundle

/**
 * 뷰에 넘길 콘텐츠를 만듭니다. [build]의 결과는 [ViewContentCompat.performReceiveContent]가 받습니다.
 */
interface ClipDataBuilder {
    fun setLinkUri(uri: Uri?)
    fun setExtras(bundle: Bundle?)
    /**
     * On API 31 and up this returns a ContentInfo. Before that, it returns the builder itself.
     */
    fun build(): Any
}
