package com.oplus.carlink.domain.exception

/**
 * API异常
 * @property code Int
 * @property errorMessage String
 * @property additionalInfo String
 */
open class ApiException(val code: Int, val errorMessage: String, val additionalInfo: String) :
    Exception("$errorMessage - $additionalInfo")
