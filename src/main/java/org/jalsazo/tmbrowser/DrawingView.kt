/*
 * Records finger strokes as paths and renders them both on screen and into a bitmap. A touch down
 * starts a stroke in currentStroke, moves extend it, a lift appends it to strokes, and a cancel
 * discards it. Pen width and eraser mode are read only at touch down, so changing either one
 * affects only the next stroke. onDraw and toBitmap share drawStrokes, so the screen and the
 * exported image render the same way.
 */
package org.jalsazo.tmbrowser

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import app.paint.StrokeSegment

/**
 * 손가락으로 그리는 캔버스. 획마다 [StrokeSegment] 하나가 쌓이고, 지우개 획은 그 아래를 지웁니다.
 */
class DrawingView(context: Context, attrs: AttributeSet?) : View(context, attrs) {

    val strokes = mutableListOf<StrokeSegment>()
    var currentStroke: StrokeSegment? = null
    var penWidthDp = 14f
    var eraserMode = false
    private var onStrokeStarted: Runnable? = null

    fun setOnStrokeStarted(callback: Runnable) {
        onStrokeStarted = callback
    }

    /** 지워지지 않은 그림 획이 하나라도 남아 있는지 */
    fun hasContent(): Boolean = strokes.any { !it.isEraser }

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(event: MotionEvent): Boolean {
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
                    style = Paint.Style.STROKE
                    strokeCap = Paint.Cap.ROUND
                    strokeJoin = Paint.Join.ROUND
                    // Width is given in dp and converted to pixels here: 14 dp at density 2.0
                    // gives 28 px.
                    strokeWidth = penWidthDp * resources.displayMetrics.density
                    color = Color.BLACK
                    if (eraserMode) xfermode = PorterDuffXfermode(PorterDuff.Mode.CLEAR)
                }
                currentStroke = StrokeSegment(Path().apply { moveTo(event.x, event.y) }, paint, eraserMode)
                // Runs on every touch down, including for eraser strokes.
                onStrokeStarted?.run()
            }
            MotionEvent.ACTION_MOVE -> currentStroke?.path?.lineTo(event.x, event.y)
            MotionEvent.ACTION_UP -> currentStroke?.let {
                it.path.lineTo(event.x, event.y)
                strokes.add(it)
                currentStroke = null
            }
            MotionEvent.ACTION_CANCEL -> currentStroke = null
        }
        invalidate()
        // Returning true claims the gesture, so MOVE and UP events keep arriving.
        return true
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        drawStrokes(canvas)
    }

    /** 흰 바탕 위에 그림을 그린 비트맵 */
    fun toBitmap(): Bitmap {
        // The view must be laid out first, because createBitmap rejects a zero width or height.
        val bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        canvas.drawColor(Color.WHITE)
        drawStrokes(canvas)
        return bitmap
    }

    // 지우개가 바탕은 두고 획만 지우도록 별도 레이어에 그립니다.
    private fun drawStrokes(canvas: Canvas) {
        val layer = canvas.saveLayer(null, null)
        strokes.forEach { canvas.drawPath(it.path, it.paint) }
        // The unfinished stroke is drawn too, so a drag shows while it is still happening.
        currentStroke?.let { canvas.drawPath(it.path, it.paint) }
        canvas.restoreToCount(layer)
    }
}
