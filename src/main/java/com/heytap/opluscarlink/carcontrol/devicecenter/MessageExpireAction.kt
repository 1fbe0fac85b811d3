package com.heytap.opluscarlink.carcontrol.devicecenter

// Drops the car's message and notifies the callback.
internal class MessageExpireAction(
    private val processor: DeviceInfoMsgProcessor,
    private val carId: String,
) : Function0<Unit> {
    /**
     * Removal comes before the callback, so a card rebuilt by that callback already sees no
     * message.
     */
    override fun invoke() {
        processor.messages.remove(carId)
        processor.callback.onMessageExpired(carId)
    }
}
