/*
 * Handles the binding to the remote car service by asking it to initialise its SDK over the
 * ICallable binder. The executor's init broadcast is sent unless callMethod returns a bundle whose
 * result_code is true; a null binder, a null result or a false result_code all trigger it.
 */
package app.carlink

import android.content.ComponentName
import android.content.ServiceConnection
import android.os.IBinder
import com.oplus.carlink.ICallable
import com.oplus.carlink.domain.utils.LogUtils2

class OplusCarServiceConnection(
    val executor: MessageSenderExecutor
) : ServiceConnection {

    override fun onServiceConnected(name: ComponentName?, service: IBinder?) {
        LogUtils2.logInfo("MessageSenderExecutor", "OplusCarService onServiceConnected")
        // Fall back to the init broadcast whenever the SDK could not be initialised over the binder
        val handled =
            if (service != null) {
                val icallable = ICallable.Stub.asInterface(service)
                val result = icallable.callMethod("initSdk", null, null)
                if (result != null) {
                    if (!result.getBoolean("result_code", false)) {
                        executor.sendInitBroadcast()
                    }
                    true
                } else {
                    false
                }
            } else {
                false
            }
        if (handled) return
        executor.sendInitBroadcast()
    }

    /**
     * Only logs; the executor's state is left unchanged.
     */
    override fun onServiceDisconnected(name: ComponentName?) {
        LogUtils2.logInfo("MessageSenderExecutor", "OplusCarService onServiceDisconnected")
    }
}
