/*
 * Looks up the paint screen's views once, when the binding is made. inflate builds the view tree
 * and the constructor resolves each id. The caller must set root as its content before any of
 * these views appear on screen.
 */
package databinding

import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.TextView
import android.widget.ToggleButton
import org.jalsazo.tmbrowser.DrawingView
import org.jalsazo.tmbrowser.R
import widget.ButtonToggleGroup

/**
 * res/layout/activity_paint.xml의 뷰 바인딩.
 */
class ActivityPaintBinding private constructor(val root: View) {
    /**
     * Each lookup uses !!, so an id missing from the layout throws right here at construction
     * instead of at first use.
     */
    val drawingView: DrawingView = root.findViewById(R.id.drawingView)!!
    val sizeToggleGroup: ButtonToggleGroup = root.findViewById(R.id.sizeToggleGroup)!!
    val penThinButton: ToggleButton = root.findViewById(R.id.penThinButton)!!
    val btnSizeMedium: ToggleButton = root.findViewById(R.id.btnSizeMedium)!!
    val penThickButton: ToggleButton = root.findViewById(R.id.penThickButton)!!
    val eraserToggle: ToggleButton = root.findViewById(R.id.eraserToggle)!!
    val btnUndo: Button = root.findViewById(R.id.btnUndo)!!
    val btnClear: Button = root.findViewById(R.id.btnClear)!!
    val btnCancel: Button = root.findViewById(R.id.btnCancel)!!
    val btnDone: Button = root.findViewById(R.id.btnDone)!!
    val emptyHint: TextView = root.findViewById(R.id.emptyHint)!!

    companion object {
        /**
         * Inflates with no parent and without attaching, so the tree stands alone until it is set
         * as content.
         */
        fun inflate(inflater: LayoutInflater) =
            ActivityPaintBinding(inflater.inflate(R.layout.activity_paint, null, false))
    }
}
