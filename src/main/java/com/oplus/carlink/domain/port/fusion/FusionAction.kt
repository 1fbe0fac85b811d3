package com.oplus.carlink.domain.port.fusion

import com.google.gson.Gson

/**
 * One action served under an IPC method name: runs on [processor] with the JSON [parcelable].
 */
interface FusionAction<in T> {
    suspend fun invoke(processor: T, gson: Gson, parcelable: String): Any?
}
