/*
 * Performs one of two steps of saving blob data, chosen by the constructor that built the
 * instance. The constructor taking a Ref holder sets mode 0, which shows a name-entry dialog and
 * passes the field, the stem, the extension, the data and the MIME type to SaveDialogListener. The
 * constructor taking a plain file name sets mode 1, which decodes the Base64 text, writes it under
 * a free name in the public Downloads folder and asks the media scanner to index it. The outcome
 * is handed to ErrorDisplayTask on the UI thread. ZipSniffRunnable posts the mode 0 form.
 */
package app.paint

import android.app.AlertDialog
import android.media.MediaScannerConnection
import android.os.Environment
import android.text.InputType
import android.util.Base64
import android.view.WindowManager
import android.widget.EditText
import android.widget.FrameLayout
import compat.ErrorDisplayTask
import java.io.File
import kotlin.jvm.internal.Ref
import org.jalsazo.tmbrowser.R
import org.jalsazo.tmbrowser.TMWebViewActivity

/**
 * 모드 0: 저장할 파일 이름을 묻는 다이얼로그를 표시합니다.
 * 모드 1: Base64로 받은 Blob 데이터를 디바이스 공용 다운로드 디렉토리에 저장하고,
 * Android MediaStore에도 등록해 파일 관리자 앱에서 즉시 인식되게 합니다.
 */
class SaveBlobRunnable : Runnable {
    /**
     * Holds 0 or 1 and is fixed by the constructor. run treats any value other than 0 as the save
     * step.
     */
    private val mode: Int
    private val owner: WebBridge
    private val fileName: String
    private val base64Data: String
    /**
     * Typed Any because it holds the Ref name holder in mode 0 and the MIME type string in mode 1.
     * run casts it to match the mode.
     */
    private val payload: Any

    /**
     * Stores its arguments one field over: the data goes into fileName and the MIME type into
     * base64Data. run reads them back in the same shifted order, so both places must change
     * together.
     */
    constructor(owner: WebBridge, suggested: Ref.ObjectRef<String?>, base64Data: String, mimeType: String) {
        this.mode = 0
        this.owner = owner
        this.payload = suggested
        this.fileName = base64Data
        this.base64Data = mimeType
    }

    constructor(owner: WebBridge, fileName: String, base64Data: String, mimeType: String) {
        this.mode = 1
        this.owner = owner
        this.payload = mimeType
        this.fileName = fileName
        this.base64Data = base64Data
    }

    override fun run() {
        when (this.mode) {
            0 -> {
                val suggested: Ref.ObjectRef<String?> = payload as Ref.ObjectRef<String?>
                // 모드 0에서는 fileName 필드에 Base64 데이터, base64Data 필드에 MIME 타입이 들어 있음
                val base64Data: String = this.fileName
                val mimeType: String = this.base64Data
                // The holder must be filled before this runs. ZipSniffRunnable always sets it to
                // the incoming or corrected name.
                val suggestedName: String = suggested.element!!
                // For example, "model.zip" gives ext "zip" and display "model", "notes" gives an
                // empty ext and display "notes", and "a.b.tm" gives ext "tm" and display "a.b".
                val ext = suggestedName.substringAfterLast('.', missingDelimiterValue = "")
                val display = if (ext.isNotEmpty()) suggestedName.substringBeforeLast('.') else suggestedName
                val activity: TMWebViewActivity = this.owner.activity
                val input = EditText(activity).apply {
                    setText(display)
                    setSelection(length())
                    hint = activity.getString(R.string.save_name_hint)
                    inputType = InputType.TYPE_CLASS_TEXT
                    setMaxLines(1)
                }
                val container = FrameLayout(activity).apply {
                    // Converts dp to pixels. At a density of 2.0 this gives 40 px of side padding
                    // and 16 px of top padding.
                    val hPadPx = (20 * resources.displayMetrics.density).toInt()
                    val topPadPx = (8 * resources.displayMetrics.density).toInt()
                    setPadding(hPadPx, topPadPx, hPadPx, 0)
                    addView(input)
                }
                val builder = AlertDialog.Builder(activity)
                builder.setTitle(activity.getString(R.string.save_name_title))
                // The message is shown only when there is an extension, which is passed as the
                // string's format argument.
                if (ext.isNotEmpty()) {
                    builder.setMessage(activity.getString(R.string.save_name_message, ext))
                }
                builder.setView(container)
                builder.setPositiveButton(R.string.save,
                    SaveDialogListener(input, display, ext, this.owner, base64Data, mimeType))
                builder.setNegativeButton(R.string.cancel, DialogClickHandler(activity, 3))
                val respond = builder.create()
                // The soft-input mode is set on the window before show, so the keyboard opens
                // together with the dialog.
                respond.window?.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE)
                respond.show()
                input.requestFocus()
            }
            else -> {
                val mimeType: String = this.payload as String
                val activity = owner.activity
                try {
                    // An invalid Base64 string throws here and is handled by the outer catch, so
                    // nothing is written.
                    val data = Base64.decode(base64Data, Base64.DEFAULT)
                    val downloadsDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS)
                    // The result of mkdirs is not checked. If the folder still does not exist, the
                    // write below throws and the failure path runs.
                    if (!downloadsDir.exists()) downloadsDir.mkdirs()
                    var outFile = File(downloadsDir, fileName)
                    // 동명 충돌 처리: (1), (2) 붙이기
                    if (outFile.exists()) {
                        // For example, if "model.zip" exists, the loop tries "model(1).zip", then
                        // "model(2).zip", and so on. A name without a dot, such as "model",
                        // becomes "model(1)", because substringBeforeLast returns the whole
                        // string.
                        val baseName = fileName.substringBeforeLast('.')
                        val ext = fileName.substringAfterLast('.', "")
                        var idx = 1
                        do {
                            val candidate = if (ext.isNotEmpty()) "$baseName($idx).$ext" else "$baseName($idx)"
                            outFile = File(downloadsDir, candidate)
                            idx++
                        } while (outFile.exists())
                    }
                    // use closes the stream even if the write throws, and the exception still
                    // reaches the outer catch.
                    outFile.outputStream().use { os ->
                        os.write(data)
                        os.flush()
                    }
                    android.util.Log.d("TMWebView", "File saved: ${outFile.absolutePath} (${data.size} bytes)")
                    // 저장한 파일을 미디어 스캐너로 MediaStore에 등록하여 파일 관리자/갤러리 브라우저에서 즉시 탐색 가능하도록 합니다.
                    // 스캔 요청이 실패해도 파일 저장 자체는 이미 완료된 상태이므로 예외를 무시합니다.
                    try {
                        // An empty MIME type is replaced with application/octet-stream. The scan
                        // runs asynchronously, with no completion callback.
                        MediaScannerConnection.scanFile(activity, arrayOf(outFile.absolutePath),
                            arrayOf(if (mimeType.isEmpty()) "application/octet-stream" else mimeType), null)
                    } catch (e: Exception) {
                        android.util.Log.w("TMWebView", "MediaStore scan skipped: ${e.message}")
                    }
                    // 저장된 파일을 참조로 감싸 UI 스레드 작업에 전달
                    val savedFile = Ref.ObjectRef<File>()
                    savedFile.element = outFile
                    activity.runOnUiThread(ErrorDisplayTask(4, activity, savedFile))
                } catch (e: Exception) {
                    // Covers decode, directory and write failures. Any of these skips the scan and
                    // the success path.
                    android.util.Log.e("TMWebView", "saveBlobFile failed: ${e.message}", e)
                    activity.runOnUiThread(ErrorDisplayTask(5, activity, e))
                }
            }
        }
    }
}
