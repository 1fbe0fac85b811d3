package app.callback

/**
 * A callback that ActionSource hands values of type T to.
 */
fun interface Action<T> {
    fun invoke(value: T)
}
