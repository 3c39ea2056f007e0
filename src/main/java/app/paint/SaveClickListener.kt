/*
 * Handles the paint screen's cancel and save buttons: mode 0 finishes with RESULT_CANCELED, and
 * any other mode exports the drawing. Saving writes a PNG into a "paint" cache folder, exposes it
 * through the app's ".fileprovider" authority and finishes with RESULT_OK, putting the URI string
 * under "result_uri".
 */
package app.paint

import android.app.Activity
import android.graphics.Bitmap
import android.content.Intent
import android.util.Log
import android.view.View
import android.widget.Toast
import androidx.core.content.FileProvider
import java.io.File
import java.io.FileOutputStream
import org.jalsazo.tmbrowser.PaintActivity
import org.jalsazo.tmbrowser.R

/**
 * 취소/저장 버튼
 */
class SaveClickListener(
    private val activity: PaintActivity,
    private val mode: Int
) : View.OnClickListener {
    override fun onClick(v: View?) {
        when (mode) {
            0 -> { activity.setResult(Activity.RESULT_CANCELED); activity.finish() }
            else -> {
                val dv = activity.binding.drawingView
                // An empty canvas shows a message and keeps the screen open without setting a
                // result.
                if (!dv.hasContent()) {
                    Toast.makeText(activity, activity.getString(R.string.paint_empty), Toast.LENGTH_SHORT).show()
                    return
                }
                try {
                    val bmp = dv.toBitmap()
                    val dir = File(activity.cacheDir, "paint")
                    if (!dir.exists()) dir.mkdirs()
                    // The millisecond timestamp gives each save its own file name.
                    val file = File(dir, "handwriting_${System.currentTimeMillis()}.png")
                    FileOutputStream(file).use { bmp.compress(Bitmap.CompressFormat.PNG, 100, it); it.flush() }
                    // Recycled only after the stream has been written and closed.
                    bmp.recycle()
                    val uri = FileProvider.getUriForFile(activity, activity.packageName + ".fileprovider", file)
                    Log.d("PaintActivity", "Drawing saved: ${file.absolutePath} -> $uri")
                    activity.setResult(Activity.RESULT_OK, Intent().putExtra("result_uri", uri.toString()))
                    activity.finish()
                } catch (e: Exception) {
                    Log.e("PaintActivity", "Failed to save drawing: ${e.message}", e)
                    Toast.makeText(activity, activity.getString(R.string.paint_save_failed, e.message ?: ""), Toast.LENGTH_LONG).show()
                }
            }
        }
    }
}
