package com.oplus.carlink.adapter.mapper

import com.google.gson.reflect.TypeToken

// =============================================================================
// General JSON type token
// 通用 JSON 类型令牌
// =============================================================================

// Gson TypeToken for deserializing generic Any type
// Gson 泛型 Any 类型反序列化的 TypeToken
class FromJsonTypeToken : TypeToken<Any>()
