package com.heytap.nearx.cloudconfig.api

/**
 * File store dir and name
 */
interface IFilePath {

    /**
     * resVersion defaults to 0 and hashCode to empty when omitted.
     */
    fun filePath(
        productId: String,
        productVersion: Int,
        resVersion: Int = 0,
        hashCode: String = ""
    ): String
}
