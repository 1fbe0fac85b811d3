package carrequest

import callback.ResultParser

/**
 * Parsers for the replies of the control-SDK requests the app sends to its own ControlSDKService.
 */
object CallbackType {
    /**
     * For requests whose task returns nothing (connect, set key UA, dismiss alerts, BLE status):
     * their reply carries no data, so the callback gets null.
     */
    @JvmField
    val defaultType: ResultParser<Void> = ResultParser { null }
}
