package androidx.activity.result

/**
 * 결과를 돌려받는 콜백.
 */
interface c_2<T> {
    fun a(result: T)
}
