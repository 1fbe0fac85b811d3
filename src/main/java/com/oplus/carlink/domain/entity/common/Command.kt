package com.oplus.carlink.domain.entity.common

import androidx.annotation.Keep

/**
 * A command sent to the car-maker apps over ICarCallback.command: 1 show / 2 hide the quick app
 * card, 3 unbind the service, 4 the binder is active again.
 */
@Keep
data class Command(
    val code: Int,
    val msg: String
)
