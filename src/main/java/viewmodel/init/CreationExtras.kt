package viewmodel.init

/**
 * ViewModel을 만들 때 넘기는 값들, 키별로.
 */
open class CreationExtras {
    /**
     * Values are stored untyped. Nothing checks them against the key's type parameter.
     */
    val map: MutableMap<Key<*>, Any?> = mutableMapOf()

    interface Key<T>
}
