/*
 * Defers one of three callback deliveries, chosen by kind, until the runnable is run. It casts the
 * untyped target and payload to the types that branch expects, and passes the same arg integer on
 * in every branch.
 */
package androidx.profileinstaller

import app.subscribe.RequestController
import com.oplus.assistantscreen.subscribe.ISubscribeCallBack
import org.torderen.android.digitalkey.VehicleStatusAdapter

class ResultCallbackRunnable(
   val arg: Int,
    val kind:Int,
    val target: Any?,
    val payload:Any?,
) : Runnable {
    override fun run() {
        // Any kind other than 0 or 1 goes to the vehicle-status branch, so a stray kind makes the
        // cast there fail instead of being ignored.
        when (kind) {

            0 -> {
                val diagnostics = target as ProfileInstaller.DiagnosticsCallback
                diagnostics.onResultReceived(arg, payload)
                return
            }

            1 -> {
                val callback = payload as ISubscribeCallBack
                RequestController.safeCallBack(
                    arg, callback
                )
                return
            }

            else -> {
                val adapter = target as VehicleStatusAdapter
                val data = payload as ByteArray?
                adapter.callback.onBleAuthStatusChange(data, arg)
                return
            }
        }
    }
}
