package com.oplus.carlink.domain.exception

/**
 * 获取CarInfo异常
 * @property msg String
 */
class GetCarInfoException(val msg: String) : Exception(msg)
