package com.oplus.carlink.domain.exception

/**
 * 任务异常
 * @property code Int
 */
open class TaskException(val code: Int, errorMessage: String = "") :
    Exception("${code}:${errorMessage}")
