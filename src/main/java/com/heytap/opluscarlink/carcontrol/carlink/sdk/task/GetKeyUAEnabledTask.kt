/*
 * Method task that passes the hex-decoded car id from the args to TORDERENDigitalKeyManager and
 * returns the reported bypass duration, or -1.
 */
package com.heytap.opluscarlink.carcontrol.carlink.sdk.task

import android.content.Context
import android.os.Bundle
import com.heytap.opluscarlink.carcontrol.carlink.sdk.task.base.AbstractHandleMethodTask
import com.oplus.carlink.data.torderen.TORDERENDigitalKeyManager
import com.oplus.carlink.data.torderen.hexToBytes

class GetKeyUAEnabledTask(context: Context) : AbstractHandleMethodTask<Int>(context) {

    override suspend fun execute(context: Context, args: Bundle): Int {
        val vin = requireCarId(args)
        // A null response also yields -1, because the safe call makes the status comparison false.
        return TORDERENDigitalKeyManager.getKeyUAEnabled(vin.hexToBytes()).let {
            // Yields -1 whenever mStatus is false, so callers must tell -1 apart from any duration.
            if (it?.mStatus == true) it.mBypassDuration else -1
        }
    }

    override fun getTaskName() = "CarLinkCarControlCenter.getKeyUAEnabled"
}
