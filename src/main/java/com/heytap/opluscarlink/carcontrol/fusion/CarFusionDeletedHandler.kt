/*
 * Answers the deletion call by decoding the carFusionData JSON extra with the owner's Gson and
 * handing the result to each fusion data observer. It replies with code 0 on success or 1
 * otherwise.
 */
package com.heytap.opluscarlink.carcontrol.fusion

import android.os.Bundle
import e8.CarControlHandler
import com.oplus.carlink.domain.entity.fusion.CarFusionData
import com.oplus.carlink.domain.utils.LogUtils2

/**
 * 处理车联数据删除的流程
 */
internal class CarFusionDeletedHandler(
    private val owner: CarFusionDataControl
) : CarControlHandler {

    companion object {
        private const val TAG = "CarFusionDataControl"
    }

    override fun handleCall(name: String, extra: Bundle?): Bundle {
        val bundle = Bundle()
        // Any other call name gets code 1 without reading the extras.
        if (name == "CarFusionDataManager.notify_car_fusion_deleted") {
            try {
                val data: CarFusionData? = owner.gson.fromJson(
                    extra?.getString("carFusionData")
                        ?: throw NullPointerException("car fusion data is null"),
                    CarFusionData::class.java
                )
                val observers = owner.fusionDataObservers
                LogUtils2.logDebugLong(
                    TAG,
                    "KEY_NOTIFY_CAR_FUSION_DELETED ${observers.size} -> $data"
                )
                observers.forEach {
                    it(data!!)
                }
                bundle.putInt("code", 0)
            } catch (tr: Throwable) {
                LogUtils2.logErrorWithThrowable(TAG, tr.message, tr)
                bundle.putInt("code", 1)
            }
        } else {
            bundle.putInt("code", 1)
        }
        return bundle
    }
}
