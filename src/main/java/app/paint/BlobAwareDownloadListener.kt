/*
 * Handles WebView download requests in one of two ways. For blob: URLs, which only the page that
 * created them can read, it works out a file name and runs a script in the page. The script
 * fetches the blob, reads it as a data URL and passes the Base64 part, the name and the blob type
 * to GFEABridge.saveBlobFile. Any other URL is queued with the system DownloadManager into the
 * public Downloads folder, and a toast reports the start or the failure.
 */
package app.paint

import android.app.DownloadManager
import android.net.Uri
import android.os.Environment
import android.webkit.DownloadListener
import android.webkit.URLUtil
import android.widget.Toast
import org.jalsazo.tmbrowser.TMWebViewActivity

/**
 * blob: URL 인식 지원 DownloadListener.
 * TM 모델 내보내기 시 "blob:" URL을 통해 다운로드를 시도할 때
 * 일반 DownloadManager 대신 JavaScript FileReader를 사용하여 Base64 변환 후
 * Android 브릿지를 통해 네이티브 저장합니다.
 */
class BlobAwareDownloadListener(
    private val activity: TMWebViewActivity,
) : DownloadListener {
    override fun onDownloadStart(
        url: String?,
        userAgent: String?,
        contentDisposition: String?,
        mimetype: String?,
        contentLength: Long
    ) {
        android.util.Log.d("TMWebView", "Download requested: $url")
        android.util.Log.d("TMWebView", "MimeType: $mimetype, Size: $contentLength")

        // The DownloadManager fetches URLs on its own and cannot resolve a blob: URL, so the bytes
        // have to be read from inside the page through a script.
        if (url!!.startsWith("blob:")) {
            // blob: URL 처리 - JavaScript FileReader 사용
            android.util.Log.d("TMWebView", "Blob download detected, using JS bridge")
            android.util.Log.d("TMWebView", "ContentDisposition: $contentDisposition")

            // 파일 이름 추출
            var fileName = "project.tm"
            try {
                // The capture starts after an optional opening quote and stops at a quote,
                // semicolon or newline. For example, attachment; filename="cats" yields cats.
                val filename = contentDisposition?.let {
                    Regex("""filename[*]?=["']?([^"';\n]+)""").find(it)?.groupValues?.get(1)?.trim()
                }
                if (!filename.isNullOrEmpty()) {
                    // Only the header-derived name is forced to the .tm extension: "cats" becomes
                    // "cats.tm", and "cats.tm" is kept as it is.
                    fileName = if (filename.endsWith(".tm")) filename else "$filename.tm"
                } else {
                    // 하이픈이 들어간 30자 초과 이름은 사용하지 않음
                    val fallback = URLUtil.guessFileName(url, contentDisposition, mimetype)
                    // For example, "abc-def.bin" (11 characters) is accepted. A 31-character guess
                    // that contains a hyphen is rejected and fileName stays "project.tm", as does
                    // any failure in the try block.
                    if (!fallback.isNullOrEmpty() && (!fallback.contains("-") || fallback.length <= 30)) {
                        fileName = fallback
                    }
                }
            } catch (e: Exception) {
                // 실패 시 기본 이름 유지
            }

            android.util.Log.d("TMWebView", "Blob filename resolved: $fileName")

            // JavaScript로 blob을 base64로 변환
            val js = """
                (async function() {
                    try {
                        console.log('BLOBSAVE: Fetching blob: $url');
                        var response = await fetch('$url');
                        var blob = await response.blob();
                        var reader = new FileReader();
                        reader.onloadend = function() {
                            var base64 = reader.result.split(',')[1];
                            console.log('BLOBSAVE: Blob converted, size=' + base64.length);
                            GFEABridge.saveBlobFile('$fileName', base64, blob.type);
                        };
                        reader.onerror = function() {
                            console.error('BLOBSAVE: FileReader error');
                            GFEABridge.onError('Blob 변환 실패');
                        };
                        reader.readAsDataURL(blob);
                    } catch(e) {
                        console.error('BLOBSAVE: Blob fetch error:', e);
                        GFEABridge.onError('다운로드 실패: ' + e.message);
                    }
                })();
            """.trimIndent()
            // The null callback means the script's result is ignored. The save or the error is
            // reported only through the GFEABridge calls inside the script, after the asynchronous
            // fetch and FileReader steps finish, so this method returns before anything is saved.
            activity.webView.evaluateJavascript(js, null)
        } else {
            // 일반 URL 다운로드 - DownloadManager 사용
            try {
                val fileName = URLUtil.guessFileName(url, contentDisposition, mimetype)
                android.util.Log.d("TMWebView", "Filename: $fileName")

                // The request carries the page's MIME type and user agent, and the guessed name is
                // used as both the notification title and the file name in Downloads.
                val request = DownloadManager.Request(Uri.parse(url)).apply {
                    setMimeType(mimetype)
                    // User-Agent 헤더 추가
                    addRequestHeader("User-Agent", userAgent)
                    setDescription("Teachable Machine 모델 다운로드")
                    setTitle(fileName)
                    setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED)
                    setDestinationInExternalPublicDir(
                        Environment.DIRECTORY_DOWNLOADS,
                        fileName
                    )
                }

                val dm = activity.getSystemService(android.content.Context.DOWNLOAD_SERVICE) as DownloadManager
                // enqueue only hands the request to the system service. The transfer and its
                // completion notification happen outside this method.
                dm.enqueue(request)

                Toast.makeText(activity, "다운로드 시작: $fileName", Toast.LENGTH_SHORT).show()
            } catch (e: Exception) {
                // Any exception while building or enqueuing the request ends here and is shown as
                // a long toast with the exception message, so no download is queued.
                android.util.Log.e("TMWebView", "Download failed: ${e.message}")
                Toast.makeText(activity, "다운로드 실패: ${e.message}", Toast.LENGTH_LONG).show()
            }
        }
    }
}
