package com.heytap.opluscarlink.carcontrol.view

import java.util.concurrent.ConcurrentHashMap

/** The screens' service registry: one instance of each service class, made on its first request. */
class Game private constructor() {
    private val services = ConcurrentHashMap<Class<*>, Any>()

    /** The service of [type]; null when the class cannot be made (no constructor without arguments). */
    @Suppress("UNCHECKED_CAST")
    fun <T : Any> getService(type: Class<T>): T? = runCatching {
        services.getOrPut(type) { type.getDeclaredConstructor().newInstance() } as T
    }.getOrNull()

    companion object {
        private val instance = Game()

        @JvmStatic
        fun getInstance(): Game = instance
    }
}
