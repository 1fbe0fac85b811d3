package com.oplus.carlink.domain.exception

/**
 * 作用：账号异常信息
 **/
class AccountException(val code: Int, val msg: String, val data: Any? = null) :
    Exception(msg)
