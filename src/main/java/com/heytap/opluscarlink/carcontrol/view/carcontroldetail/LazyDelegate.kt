package com.heytap.opluscarlink.carcontrol.view.carcontroldetail

import kotlin.properties.ReadWriteProperty
import kotlin.reflect.KProperty

class LazyDelegate<T>(private val initializer: () -> T) :
    ReadWriteProperty<Any, T> {
    private var cached: T? = null

    /**
     * A null result is never cached, so the initializer runs again on each read until it returns
     * non-null.
     */
    override fun getValue(thisRef: Any, property: KProperty<*>): T =
        cached ?: initializer().also { cached = it }

    /** An assigned value replaces the cached one (a rebuilt binding or presenter). */
    override fun setValue(thisRef: Any, property: KProperty<*>, value: T) {
        cached = value
    }
}
