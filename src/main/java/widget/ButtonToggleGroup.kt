/*
 * Keeps one child button checked and tells listeners when the choice changes. A click on any child
 * routes to check, which resyncs every child and then sends notifications.
 */
package widget

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.CompoundButton
import android.widget.LinearLayout

/**
 * 자식 버튼들 중 하나만 선택되는 묶음. 버튼을 누르면 그 버튼이 선택됩니다.
 */
class ButtonToggleGroup(context: Context, attrs: AttributeSet?) : LinearLayout(context, attrs) {

    private val listeners = mutableListOf<ToolSelectionListener>()
    private var checkedId = View.NO_ID

    fun addOnButtonCheckedListener(listener: ToolSelectionListener) {
        listeners.add(listener)
    }

    fun check(id: Int) {
        val previous = checkedId
        checkedId = id
        for (i in 0 until childCount) {
            val button = getChildAt(i) as CompoundButton
            button.isChecked = button.id == id
        }
        if (previous == id) return
        // Moving from A to B calls onPenSelected(A, false) and then (B, true); the first selection
        // skips the false call.
        if (previous != View.NO_ID) listeners.forEach { it.onPenSelected(previous, false) }
        listeners.forEach { it.onPenSelected(id, true) }
    }

    override fun onViewAdded(child: View) {
        super.onViewAdded(child)
        child.setOnClickListener { check(it.id) }
    }
}
