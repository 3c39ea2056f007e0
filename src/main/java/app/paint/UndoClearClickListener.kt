/*
 * Mode 0 undoes by dropping the last finished stroke; any other mode clears every stroke and the
 * in-progress one. Both redraw the view and show the empty hint when nothing remains.
 */
package app.paint

import android.view.View
import org.jalsazo.tmbrowser.DrawingView
import org.jalsazo.tmbrowser.PaintActivity

/**
 * 실행 취소 / 전체 지우기
 */
class UndoClearClickListener(
    private val drawingView: DrawingView,
    private val activity: PaintActivity,
    private val mode: Int
) : View.OnClickListener {
    override fun onClick(v: View?) {
        when (mode) {
            0 -> {
                if (drawingView.strokes.isNotEmpty()) {
                    drawingView.strokes.removeAt(drawingView.strokes
                        .size - 1)
                    drawingView.invalidate()
                }
                // Shown only when hasContent reports nothing left after the removal; undo never
                // hides the hint.
                if (!drawingView.hasContent()) activity.binding.emptyHint.visibility = View.VISIBLE
            }
            else -> {
                drawingView.strokes.clear(); drawingView.currentStroke = null; drawingView.invalidate()
                activity.binding.emptyHint.visibility = View.VISIBLE
            }
        }
    }
}
