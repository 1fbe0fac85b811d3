/*
 * Gson type token capturing Any, for reading JSON into untyped values.
 */
package com.heytap.opluscarlink.commonlayer.database.converter

import com.google.gson.reflect.TypeToken

class Code2MessageConverterFromJsonType : TypeToken<Any>()
