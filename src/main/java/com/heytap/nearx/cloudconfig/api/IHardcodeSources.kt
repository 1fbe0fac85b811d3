/*
 * Single-method provider of a raw byte array.
 */
package com.heytap.nearx.cloudconfig.api

interface IHardcodeSources {
    fun sourceBytes(): ByteArray
}
