/*
 * Wraps a keyboard's InputContentInfo and forwards every member to it; getInputContentInfo returns
 * the wrapped instance itself rather than a copy.
 */
package app.input

import android.content.ClipDescription
import android.net.Uri
import android.view.inputmethod.InputContentInfo

/**
 * 프레임워크의 [InputContentInfo]를 감쌉니다.
 */
class InputContentSource(private val info: InputContentInfo) {
    val description: ClipDescription get() = info.description

    fun requestPermission() = info.requestPermission()

    fun getInputContentInfo(): InputContentInfo = info

    fun getContentUri(): Uri = info.contentUri

    fun getLinkUri(): Uri? = info.linkUri
}
