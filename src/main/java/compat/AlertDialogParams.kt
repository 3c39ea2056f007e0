package compat

import android.content.Context
import android.content.DialogInterface
import android.view.View

/**
 * 알림 대화상자를 만들기 전에 모아 두는 값들.
 */
class AlertDialogParams(val context: Context) {
    var title: CharSequence? = null
    var message: CharSequence? = null
    var view: View? = null
    var items: Array<CharSequence>? = null
    var onClickListener: DialogInterface.OnClickListener? = null
    var onCancelListener: DialogInterface.OnCancelListener? = null
    var positiveButtonText: CharSequence? = null
    var positiveButtonListener: DialogInterface.OnClickListener? = null
    var negativeButtonText: CharSequence? = null
    var negativeButtonListener: DialogInterface.OnClickListener? = null
}
