package widget

/**
 * [ButtonToggleGroup]의 버튼 선택이 바뀔 때마다 불립니다.
 */
interface ToolSelectionListener {
    /**
     * On a change, this is called with false for the old id, then with true for the new id.
     */
    fun onPenSelected(checkedId: Int, isChecked: Boolean)
}
