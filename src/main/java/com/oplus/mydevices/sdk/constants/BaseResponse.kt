/*
 * A generic response holder with a code, an optional message and optional typed data.
 */
package com.oplus.mydevices.sdk.constants

import androidx.annotation.Keep

@Keep
data class BaseResponse<T>(
	val code: Int,
	val msg: String? = null,
	val data: T? = null
)
