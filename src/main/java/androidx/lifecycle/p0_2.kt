package androidx.lifecycle

import viewmodel.init.MutableExtras

/**
 * ViewModel 팩토리.
 */
interface p0_2 {
    fun <VM : ViewModel> c(modelClass: Class<VM>, extras: MutableExtras): VM
}
