/*
 * Common contract for flag types that expose an integer value, with a self-typed parameter binding
 * each flag to its family.
 */
package com.oplus.carlink.domain.entity.fusion

sealed interface FlagValue<F : FlagValue<F>> {
    val value: Int
}
