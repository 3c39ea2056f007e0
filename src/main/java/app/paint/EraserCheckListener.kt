/*
 * Copies the toggle's checked state into DrawingView.eraserMode, which takes effect only when the
 * next stroke starts.
 */
package app.paint

import android.widget.CompoundButton
import org.jalsazo.tmbrowser.DrawingView

/**
 * 지우개 토글: 켜지면 지우개 모드로 그립니다.
 */
class EraserCheckListener(
    private val drawingView: DrawingView,
) : CompoundButton.OnCheckedChangeListener {
    override fun onCheckedChanged(buttonView: CompoundButton?, isChecked: Boolean) {
        drawingView.eraserMode = isChecked
    }
}
