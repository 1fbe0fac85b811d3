/*
 * Handles the notifyCarFusionDataChange call. It parses the carFusionData JSON with the owner's
 * Gson and hands the result to each of the owner's data observers. It replies with code 0 on
 * success, or code 1 for any other action or any failure, which is logged rather than thrown.
 */
package com.heytap.opluscarlink.carcontrol.fusion

import android.os.Bundle
import com.oplus.carlink.domain.entity.fusion.CarFusionData
import com.oplus.carlink.domain.utils.LogUtils2
import e8.CarControlHandler

public class NotifyCarFusionDataChangeHandler(
  private val owner: CarFusionDataControl,
) : CarControlHandler {
  public override fun handleCall(action: String?, params: Bundle): Bundle {
    val bundle = Bundle()
    if (action == "CarFusionDataManager.notifyCarFusionDataChange") {
      runCatching {
        val carFusionDataString =
            params.getString("carFusionData") ?: throw NullPointerException("car fusion data is null")
        // Malformed JSON throws from fromJson and is caught below as code 1.
        val carFusionData = owner.gson.fromJson(carFusionDataString, CarFusionData::class.java)
        LogUtils2.logDebugLong("CarFusionDataControl", "KEY_NOTIFY_CAR_FUSION_DATA_CHANGE -> $carFusionData")
        // A payload that parses to null fails the call
        carFusionData!!
        // If an observer throws, the remaining observers are skipped and the reply becomes code 1.
        owner.dataObservers.forEach {
          it.onCarFusionDataChanged(carFusionData)
        }
        bundle.putInt("code", 0)
      }.onFailure { e ->
        LogUtils2.logErrorWithThrowable("CarFusionDataControl", e.message, e)
        bundle.putInt("code", 1)
      }
    } else {
      bundle.putInt("code", 1)
    }
    return bundle
  }
}
