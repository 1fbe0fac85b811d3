// Stand-in for the account SDK's code mapper (com.calnotec.ResponseCodeMapper), which turns the account app's
// answer codes into the SDK's. The local sign-in answers in the SDK's own codes, so each code maps to itself.
package com.calnotec

object ResponseCodeMapper {
    @JvmStatic
    fun mapCode(code: Int): Int = code
}
