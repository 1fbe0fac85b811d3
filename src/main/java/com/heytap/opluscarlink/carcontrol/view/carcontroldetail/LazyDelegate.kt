package com.heytap.opluscarlink.carcontrol.view.carcontroldetail

import kotlin.properties.ReadOnlyProperty
import kotlin.reflect.KProperty

class LazyDelegate<T>(private val initializer: () -> T) :
    ReadOnlyProperty<Any, T> {
    private var cached: T? = null

    /**
     * A null result is never cached, so the initializer runs again on each read until it returns
     * non-null.
     */
    override fun getValue(thisRef: Any, property: KProperty<*>): T =
        cached ?: initializer().also { cached = it }
}
