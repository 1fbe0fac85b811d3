package app.carinfo

/**
 * Gives the message text of an error code (ErrorCodeManager).
 */
interface ErrorMessageProvider {
    fun getMessageByCode(code: Int): String
}
