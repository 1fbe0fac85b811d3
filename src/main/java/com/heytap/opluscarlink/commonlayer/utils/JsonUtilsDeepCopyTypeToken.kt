/*
 * Gson TypeToken for Any, so parsed JSON comes back as generic maps, lists and primitives.
 */
package com.heytap.opluscarlink.commonlayer.utils

import com.google.gson.reflect.TypeToken

class JsonUtilsDeepCopyTypeToken: TypeToken<Any>()
