/*
 * Declares a read-only delegate contract that returns a value of type V for a given property.
 */
package app.delegate

import kotlin.reflect.KProperty

interface PropertyDelegate<T, V> {
    fun getValue(property: KProperty<*>): V
}
