/*
 * Turns the text typed into the file-name dialog into a file name with the expected extension,
 * then starts the save on a new thread.
 */
package app.paint

import android.content.DialogInterface
import android.widget.EditText

/**
 * 파일명 입력 대화상자의 클릭 핸들러.
 * EditText 내용에서 파일명을 정리한 뒤 SaveBlobRunnable 스레드를 실행합니다.
 */
class SaveDialogListener(
    private val editText: EditText,
    private val baseName: String,
    private val extension: String,
    private val bridge: WebBridge,
    private val base64Data: String,
    private val mimeType: String
) : DialogInterface.OnClickListener {

    override fun onClick(dialog: DialogInterface?, which: Int) {
        val inputName = editText.text.toString().trim()
        // 파일명에 금지 문자 제거
        val sanitized = inputName
            .replace(Regex("[\\\\/:*?\"<>|]"), "")
            .trim()
        // If nothing is left after stripping, baseName is used, and it also gets the extension
        // appended when missing.
        val finalName = if (sanitized.isNotEmpty()) sanitized else baseName

        val fileName = if (extension.isNotEmpty() && !finalName.endsWith(".$extension")) {
            "$finalName.$extension"
        } else {
            finalName
        }

        // The save runs on its own thread, so the click handler returns at once.
        val thread = Thread(SaveBlobRunnable(bridge, fileName, base64Data, mimeType))
        thread.start()
    }
}
