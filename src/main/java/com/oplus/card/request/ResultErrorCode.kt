package com.oplus.card.request

/**
 * 0 means success, and every failure code is negative.
 */
enum class ResultErrorCode(val value: Int) {
    SUCCESS(0),  //成功
    NOT_SUPPORT(-1),  //不支持当前接口方法
    SERVER_EXCEPTION(-2),  //服务端异常
    PERMISSION_DENY(-3),  //无权限
    CLIENT_EXCEPTION(-101),  //客户端异常
    REQ_OVER_LIMITS(-102),  //请求过载
    REQ_TIME_OUT(-103),  //请求超时
    NOT_INIT(-104),  //服务未初始化
    BIND_SERVICE_EXCEPTION(-105), //绑定服务异常
}
