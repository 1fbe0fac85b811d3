package com.heytap.opluscarlink.carcontrol.carlink.sdk.task

import android.content.Context
import android.os.Bundle

import com.heytap.opluscarlink.carcontrol.carlink.sdk.task.base.AbstractHandleMethodTask
import com.oplus.carlink.data.torderen.TORDERENDigitalKeyManager
import com.oplus.carlink.data.torderen.hexToBytes

import org.torderen.android.digitalkey.UaData

class SetKeyUAEnabledTask (context: Context) : AbstractHandleMethodTask<Unit>(context) {
    override fun getTaskName(): String {
        return "CarLinkCarControlCenter.setKeyUAEnabled"
    }

    override suspend fun execute(context: Context, data: Bundle): Unit {
        val carId= requireCarId(data)
        // -1 means no "uaData" was given, so UaData then receives false as its second argument; an
        // explicit -1 is treated the same way.
        val uaDataValue=data.getInt("uaData",-1)
        TORDERENDigitalKeyManager.setKeyUAEnabled(carId.hexToBytes(),
            UaData(uaDataValue, uaDataValue!=-1))
    }
}
