package com.heytap.opluscarlink.torderen.view

import android.app.Activity

/**
 * The dialogs the TORDEREN bind flow asks its screen for while binding a car to a digital key.
 */
interface VehicleFlowCallback {
    /** Shows the pairing dialog; true when the user agrees to pair. */
    suspend fun startPairingDialog(activity: Activity): Boolean

    suspend fun dismissRotatingAlertDialog()

    suspend fun showRotatingAlertDialog(activity: Activity)

    /** Asks the user to turn Bluetooth on for the key and waits for it. */
    suspend fun openBluetooth(activity: Activity, keyId: String)
}
