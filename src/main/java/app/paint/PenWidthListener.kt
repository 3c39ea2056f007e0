/*
 * When a pen-width button becomes checked, sets the stroke width in dp and returns the view to
 * drawing mode; unchecked events are ignored.
 */
package app.paint

import widget.ToolSelectionListener
import org.jalsazo.tmbrowser.DrawingView
import org.jalsazo.tmbrowser.PaintActivity

/**
 * 펜 굵기 선택 시 굵기 설정 및 지우개 해제
 */
class PenWidthListener(
    private val drawingView: DrawingView,
    private val activity: PaintActivity
) : ToolSelectionListener {
    override fun onPenSelected(checkedId: Int, isChecked: Boolean) {
        if (isChecked) {
            // Thin maps to 6, thick to 26, and any other checked id to 14.
            val dp = when (checkedId) {
                activity.binding.penThinButton.id -> 6f
                activity.binding.penThickButton.id -> 26f
                else -> 14f
            }
            drawingView.penWidthDp = dp
            // 펜 선택 시 지우개 해제
            if (activity.binding.eraserToggle.isChecked) {
                activity.binding.eraserToggle.isChecked = false
            }
            // Cleared on the view as well, so drawing mode is restored even if the toggle was
            // already off.
            drawingView.eraserMode = false
        }
    }
}
