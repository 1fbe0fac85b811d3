/*
 * Subclasses TypeToken<Any> so that Gson can read the captured type at runtime from the generic
 * superclass.
 */
package com.heytap.opluscarlink.commonlayer.utils

import com.google.gson.reflect.TypeToken

class JsonUtilsToObjectTypeToken: TypeToken<Any>()
