/*
 * Every call builds a fresh default Gson; nothing is cached or shared.
 */
package com.heytap.opluscarlink.ocar

import com.google.gson.Gson

/**
 * 提供Gson对象
 */
object GsonProvider: () -> Gson {
    override fun invoke(): Gson {
        return Gson()
    }
}
