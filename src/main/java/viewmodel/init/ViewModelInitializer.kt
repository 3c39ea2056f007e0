package viewmodel.init

import androidx.lifecycle.ViewModel

/**
 * 将ViewModel类与其初始化函数关联
 */
class ViewModelInitializer(
    val modelClass: Class<*>,
    val initializer: (MutableExtras) -> ViewModel
)
