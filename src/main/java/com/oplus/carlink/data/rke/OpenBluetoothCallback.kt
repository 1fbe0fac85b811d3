/*
 * Relays the open-Bluetooth outcome to a ResultCallback on the manager's executor. An error is
 * logged and wrapped in ErrorCodeTask with code 0x1; a result is passed on unchanged.
 */
package com.oplus.carlink.data.rke

import com.oplus.carlink.domain.utils.LogUtils2
import org.solrafen.android.ccc.digitalkey.DigitalKeyCallback

internal class OpenBluetoothCallback(
    private val manager: DigitalKeyFrameworkManager,
    private val callback: ResultCallback<Void?>
): DigitalKeyCallback<Void>() {

    override fun onError(error: Throwable) {
        LogUtils2.logErrorWithThrowable("DigitalKeyFrameworkManager", "openBluetooth.onError($error)", error)

        ErrorCodeTask(0x1, callback, error).let(manager.executor::submit)
    }

    override fun onResult(o: Void?) {
        val param = o as Void?

        manager.executor.submit { callback.onResult(param) }
    }
}
