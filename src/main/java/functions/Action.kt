package functions

/**
 * A step that takes nothing and returns nothing (a merged lambda body).
 */
interface Action {
    fun invoke()
}
