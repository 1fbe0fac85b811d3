/*
 * Removes one event id from the activity's pending-event queue under its lock, then finishes the
 * activity for ids 2 and 4.
 */
package com.heytap.opluscarlink.carcontrol.view

class BluetoothOpenEventAction(private val activity: BluetoothPairActivity, private val eventId: Int) : () -> Unit {
    override fun invoke() {
        synchronized(this.activity.pendingEvents) {
            this.activity.pendingEvents.remove(this.eventId)
        }
        if (eventId == 2 || eventId == 4) {
            this.activity.finish()
        }
    }
}
