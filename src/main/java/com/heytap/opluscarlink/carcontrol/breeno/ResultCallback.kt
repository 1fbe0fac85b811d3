/*
 * Turns the Int? result of a remote-key call into a control reply and resumes the waiting
 * coroutine with it. Results 0, 1 and 2 map to codes 22016, 22014 and 22015 through
 * manager.getControlResult. Any other value, including null, maps to 22017.
 */
package com.heytap.opluscarlink.carcontrol.breeno

import com.oplus.carlink.data.rke.ResultCallback as RkeResultCallback
import kotlinx.coroutines.CancellableContinuation
import kotlin.coroutines.resume

class ResultCallback(val manager: BreenoControlManager,
                     val continuation: CancellableContinuation<String>): RkeResultCallback<Int?> {
    /**
     * An error gives the same code 22017 as an unrecognized result.
     */
    override fun onError(e: Throwable?) {
        val result = manager.getControlResult(22017, "")
        continuation.resume(result)
    }

    override fun onResult(result: Int?) {
        var finalResult = ""
        when(result) {
            0 -> finalResult = manager.getControlResult(22016, "")
            1 -> finalResult = manager.getControlResult(22014, "")
            2 -> finalResult = manager.getControlResult(22015, "")
            else -> finalResult = manager.getControlResult(22017, "")
        }
        continuation.resume(finalResult)
    }

}
