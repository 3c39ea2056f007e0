package content

import android.os.Build
import android.view.ContentInfo
import android.view.View

/**
 * 뷰에 콘텐츠를 넘기고, 뷰가 받지 않은 나머지를 돌려줍니다(모두 받았으면 null).
 */
object ViewContentCompat {
    /**
     * On API 31 and up, payload must be a ContentInfo, or this throws ClassCastException.
     */
    fun performReceiveContent(view: View, payload: Any): Any? =
        if (Build.VERSION.SDK_INT >= 31) view.performReceiveContent(payload as ContentInfo)
        // API 31 전의 뷰에는 받는 쪽이 없어 아무것도 소비되지 않습니다.
        else payload
}
