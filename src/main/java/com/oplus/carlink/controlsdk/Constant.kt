package com.oplus.carlink.controlsdk

import com.oplus.carlink.data.errorcode.ErrorCodeManager

/**
 * The control SDK's constants: the message of an error code comes from the app's error-code table.
 */
object Constant {

    @JvmStatic
    fun getErrorMessageByCode(code: Int): String = ErrorCodeManager.getInstance().getMessageByCode(code)
}
