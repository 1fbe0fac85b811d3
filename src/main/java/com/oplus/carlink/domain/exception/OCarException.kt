package com.oplus.carlink.domain.exception

/**
 * OCar异常
 * @property code Int?
 */
class OCarException(val code: Int?, message: String) : Exception(message)
