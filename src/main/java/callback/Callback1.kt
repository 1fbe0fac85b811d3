package callback

/**
 * A callback that takes one result and returns a value.
 */
interface Callback1<P, R> {
    fun invoke(result: P): R
}
