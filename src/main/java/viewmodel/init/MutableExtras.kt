/*
 * Copies another CreationExtras' map at construction; put then adds or replaces entries by key.
 */
package viewmodel.init

/**
 * 可修改的CreationExtras,可以在创建ViewModel前向其中放入依赖
 */
class MutableExtras(initialExtras: CreationExtras) : CreationExtras() {

    init {
        map.putAll(initialExtras.map)
    }

    fun <T> put(key: Key<T>, t: T?) {
        map[key] = t
    }
}
