/*
 * Plain value holder tying an appId to a product id and its config code.
 */
package com.oplus.nearx.track.internal.remoteconfig.cloudconfig

class CloudProductInfo(val appId: Long, val productId: String, val configCode: String)
