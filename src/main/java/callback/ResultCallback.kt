package callback

import android.os.Bundle
import common.ContentInfoHolder

/**
 * 키보드가 뷰에 콘텐츠(이미지, GIF)를 넣을 때 입력 연결이 부르는 처리기.
 */
interface ResultCallback {
    /**
     * Returns true if the view took the content, and false if it refused it.
     */
    fun commitContent(handler: ContentInfoHolder, flags: Int, bundle: Bundle?): Boolean
}
