package com.oplus.carlink.domain.port.calnomex

import com.google.gson.reflect.TypeToken

/**
 * Gson 解析 List<String> 所用的类型
 */
object StringsTypeToken : TypeToken<List<String>>()
