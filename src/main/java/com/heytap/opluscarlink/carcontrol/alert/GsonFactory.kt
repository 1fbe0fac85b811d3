/*
 * Hands out a new default Gson instance on every call.
 */
package com.heytap.opluscarlink.carcontrol.alert

import com.google.gson.Gson

internal object GsonFactory : () -> Gson {
    override fun invoke(): Gson {
        return Gson()
    }
}
