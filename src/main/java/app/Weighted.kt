/*
 * Reports an integer weight for the implementing object.
 */
package app

interface Weighted {
    fun weight(): Int
}
