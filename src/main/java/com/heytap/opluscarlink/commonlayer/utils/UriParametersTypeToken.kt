/*
 * Gson type token that captures the generic type Map<String, Any> for deserialization.
 */
package com.heytap.opluscarlink.commonlayer.utils

import com.google.gson.reflect.TypeToken

class UriParametersTypeToken : TypeToken<Map<String, Any>>()
