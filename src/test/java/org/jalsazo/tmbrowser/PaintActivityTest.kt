/*
 * Robolectric tests of the drawing screen, driven through its view binding. They draw strokes with
 * synthetic touch events and check the pen size and eraser controls and the done and cancel
 * results. A finished drawing comes back as a PNG in the cache's paint folder, exposed through a
 * content URI. Starting the screen removes such files older than a day.
 */
package org.jalsazo.tmbrowser

import android.app.Activity
import android.graphics.BitmapFactory
import android.net.Uri
import android.view.MotionEvent
import android.view.View
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class PaintActivityTest {
    private val activity = Robolectric.setupActivity(PaintActivity::class.java)
    private val binding get() = activity.binding

    /**
     * One stroke: down at (10,10), a move to (60,60) and up at (90,90), dispatched as a single
     * gesture, so each call adds one entry to strokes.
     */
    private fun stroke() {
        for ((action, x) in listOf(MotionEvent.ACTION_DOWN to 10f, MotionEvent.ACTION_MOVE to 60f, MotionEvent.ACTION_UP to 90f)) {
            binding.drawingView.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, x, 0))
        }
    }

    @Test
    fun strokeHidesHintAndUndoOrClearRemovesIt() {
        // The hint shows while the canvas is empty and hides after the first stroke.
        assertEquals(View.VISIBLE, binding.emptyHint.visibility)
        stroke()
        assertEquals(View.GONE, binding.emptyHint.visibility)
        assertEquals(1, binding.drawingView.strokes.size)
        binding.btnUndo.performClick()
        assertTrue(binding.drawingView.strokes.isEmpty())
        assertEquals(View.VISIBLE, binding.emptyHint.visibility)

        // Clear removes both strokes at once, where undo removed only the last one.
        stroke(); stroke()
        binding.btnClear.performClick()
        assertFalse(binding.drawingView.hasContent())
        assertEquals(View.VISIBLE, binding.emptyHint.visibility)
    }

    @Test
    fun penWidthsAndEraser() {
        // The default of 14 dp is the medium width, against 6 for thin and 26 for thick; the width
        // buttons behave as one checked group.
        assertEquals(14f, binding.drawingView.penWidthDp)
        binding.penThinButton.performClick()
        assertEquals(6f, binding.drawingView.penWidthDp)
        assertTrue(binding.penThinButton.isChecked)
        assertFalse(binding.btnSizeMedium.isChecked)

        binding.eraserToggle.performClick()
        assertTrue(binding.drawingView.eraserMode)
        // Picking a pen width turns the eraser off, both on the toggle and in the view.
        binding.penThickButton.performClick()
        assertEquals(26f, binding.drawingView.penWidthDp)
        assertFalse(binding.eraserToggle.isChecked)
        assertFalse(binding.drawingView.eraserMode)
        binding.btnSizeMedium.performClick()
        assertEquals(14f, binding.drawingView.penWidthDp)
    }

    @Test
    fun doneOnEmptyCanvasStays() {
        binding.btnDone.performClick()
        assertEquals(activity.getString(R.string.paint_empty), ShadowToast.getTextOfLatestToast())
        // On an empty canvas done shows a toast and the activity keeps running with no result.
        assertFalse(activity.isFinishing)
    }

    @Test
    fun doneReturnsPngThroughFileProvider() {
        stroke()
        binding.btnDone.performClick()
        assertTrue(activity.isFinishing)
        assertEquals(Activity.RESULT_OK, shadowOf(activity).resultCode)
        // The URI comes back as a string extra named result_uri, not as the intent's data.
        val uri = Uri.parse(shadowOf(activity).resultIntent.getStringExtra("result_uri"))
        assertEquals("content", uri.scheme)
        assertEquals("org.jalsazo.tmbrowser.fileprovider", uri.authority)
        // The last path segment is the file name inside cache/paint. That lets the test decode the
        // PNG directly, and its width matching the view's shows the whole view was saved.
        val png = File(File(activity.cacheDir, "paint"), uri.lastPathSegment!!)
        assertEquals(binding.drawingView.width, BitmapFactory.decodeFile(png.path).width)
    }

    @Test
    fun cancelReturnsCanceled() {
        binding.btnCancel.performClick()
        assertTrue(activity.isFinishing)
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).resultCode)
    }

    @Test
    fun startRemovesDrawingsOlderThanADay() {
        val dir = File(RuntimeEnvironment.getApplication().cacheDir, "paint").apply { mkdirs() }
        // This file is 25 hours old, one hour past the one-day limit, while the recent file keeps
        // the current time.
        val old = File(dir, "old.png").apply { writeText("x"); setLastModified(System.currentTimeMillis() - 25 * 3600_000L) }
        val recent = File(dir, "recent.png").apply { writeText("x") }
        // A second activity is set up because the field's activity started before these files
        // existed; starting this one runs the cleanup.
        Robolectric.setupActivity(PaintActivity::class.java)
        assertFalse(old.exists())
        assertTrue(recent.exists())
    }
}
