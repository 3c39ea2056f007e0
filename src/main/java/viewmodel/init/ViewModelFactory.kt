package viewmodel.init

import androidx.lifecycle.ViewModel

/**
 * ViewModel 팩토리. androidx의 ViewModelProvider.Factory와 달리 이 패키지의 [MutableExtras]를 받습니다.
 */
interface ViewModelFactory {
    /**
     * Returns a modelClass instance built from the given extras.
     */
    fun <VM : ViewModel> create(modelClass: Class<VM>, extras: MutableExtras): VM
}
