package com.oplus.carlink.domain.exception

/**
 * 作用：控制异常
 **/
class ControlException(val code: Int, val msg: String, var data: Any? = null) :
    Exception(msg)
