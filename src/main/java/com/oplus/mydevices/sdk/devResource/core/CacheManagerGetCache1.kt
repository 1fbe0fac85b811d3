/*
 * A Gson TypeToken subclass that captures Any as its target type.
 */
package com.oplus.mydevices.sdk.devResource.core

import com.google.gson.reflect.TypeToken

class CacheManagerGetCache1 : TypeToken<Any>() {}
