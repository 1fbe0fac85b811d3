/*
 * Holds one shared empty IntArray, exposed as a static field.
 */
package app.util.ints

object IntArrays {
    @JvmField
    val EMPTY: IntArray = intArrayOf()
}
