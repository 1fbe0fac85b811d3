/*
 * Wraps an integer flag value with a type tag; equality and hashing use only the integer.
 */
package com.oplus.carlink.domain.entity.fusion

class Flags<F : FlagValue<F>>(override val value: Int) : FlagValue<F> {
    override fun equals(other: Any?): Boolean {
        // The type parameter is not compared, so Flags of different families with equal integers
        // are equal.
        return other is Flags<*> && value == other.value
    }

    override fun hashCode(): Int = value

    override fun toString(): String = "Flags(value=$value)"
}
