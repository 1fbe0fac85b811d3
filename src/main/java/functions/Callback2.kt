package functions

/**
 * A step that takes two values and returns nothing (a merged lambda body).
 */
interface Callback2<P1, P2> {
    fun invoke(p1: P1, p2: P2)
}
