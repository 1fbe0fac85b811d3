package com.oplus.carlink.domain.entity.control

import androidx.annotation.Keep

/**
 * A result sent to the car-maker apps over ICarCallback.result (auth, verify, unbind, complete).
 */
@Keep
data class Result(
    val code: Int,
    val type: ResultType,
    val msg: String = "",
    val data: String? = null
)
