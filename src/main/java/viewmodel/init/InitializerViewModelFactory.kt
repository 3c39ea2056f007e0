/*
 * Creates a ViewModel by matching the requested class against the registered initializers and
 * running the matching one with the extras.
 */
package viewmodel.init

import androidx.lifecycle.ViewModel

/**
 * Factory implementation for ViewModels that use initializers to initialize ViewModels.
 */
class InitializerViewModelFactory(
    vararg val initializers: ViewModelInitializer
) : ViewModelFactory {

    @Suppress("UNCHECKED_CAST")
    override fun <VM : ViewModel> create(modelClass: Class<VM>, extras: MutableExtras): VM {
        var viewModel: VM? = null
        for (initializer in initializers) {
            // There is no break, so every matching initializer runs and the last one wins; an as?
            // mismatch leaves null, and requireNotNull then throws IllegalArgumentException.
            if (initializer.modelClass == modelClass) {
                //如果找到则说明有初始化函数, 则执行初始化流程
                viewModel = initializer.initializer.invoke(extras) as? VM
            }
        }

        //如果没有找到initializer则无需进行初始化流程, 抛出异常
        return requireNotNull(viewModel) {
            "No initializer set for given class ${modelClass.name}"
        }
    }
}
