package androidx.fragment.app

import android.app.AlertDialog
import android.content.Context
import compat.AlertDialogParams

/**
 * 앱의 알림 대화상자 빌더: [b]에 값을 채운 뒤 [a]로 대화상자를 만듭니다.
 */
class k_2(context: Context) {
    val b = AlertDialogParams(context)

    fun a(): AlertDialog = AlertDialog.Builder(b.context)
        .setTitle(b.title)
        .setMessage(b.message)
        .setView(b.view)
        .setItems(b.items, b.onClickListener)
        .setOnCancelListener(b.onCancelListener)
        .setPositiveButton(b.positiveButtonText, b.positiveButtonListener)
        .setNegativeButton(b.negativeButtonText, b.negativeButtonListener)
        .create()
}
