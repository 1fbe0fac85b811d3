package com.heytap.opluscarlink.carcontrol.carlink.sdk.task

import android.content.Context
import android.os.Bundle
import com.heytap.opluscarlink.carcontrol.carlink.sdk.task.base.AbstractHandleMethodTask
import com.oplus.carlink.data.torderen.TORDERENDigitalKeyManager
import com.oplus.carlink.data.torderen.toBytes

class GetKeyUAEnabledTask(context: Context) : AbstractHandleMethodTask<Int>(context) {

    override suspend fun handleMethod(context: Context, args: Bundle): Int {
        val vin = getVin(args)
        return TORDERENDigitalKeyManager.getKeyUAEnabled(vin.toBytes()).let {
            // Yields -1 whenever it.a is false, so callers must tell -1 apart from any it.b value.
            if (it.a) it.b else -1
        }
    }

    override fun getMethodName() = "CarLinkCarControlCenter.getKeyUAEnabled"
}
