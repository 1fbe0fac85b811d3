/*
 * Reports a connect-vehicle outcome to a ResultCallback. Errors and results are logged on arrival,
 * then queued on the manager's executor rather than handed over directly.
 */
package com.oplus.carlink.data.rke

import com.oplus.carlink.domain.utils.LogUtils2
import org.solrafen.android.ccc.digitalkey.DigitalKeyCallback

internal class ConnectVehicleResultCallback(
    private val manager: DigitalKeyFrameworkManager,
    private val callback: ResultCallback<Void?>,
) : DigitalKeyCallback<Void>() {
    override fun onError(throwable: Throwable?) {
        LogUtils2.logErrorWithThrowable(
            "DigitalKeyFrameworkManager",
            "connectVehicle()->onError($throwable) ",
            throwable,
        )
        manager.executor.submit {
            callback.onError(throwable)
        }
    }

    override fun onResult(result: Void?) {
        // The result carries no data; it may be null and is passed on as is.
        val void = result as Void?
        LogUtils2.logDebug("DigitalKeyFrameworkManager", "connectVehicle()->onResult($void) callback:$callback")
        manager.executor.submit {
            callback.onResult(void)
        }
    }
}
