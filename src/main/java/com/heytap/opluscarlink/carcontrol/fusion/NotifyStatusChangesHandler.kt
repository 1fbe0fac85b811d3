/*
 * Handles the notifyStatusChanges call. It decodes a device id, a connection status name and a
 * flag integer from the bundle, then calls each of the owner's status change listeners with them.
 * It replies with code 0 on success, or code 1 for any other action or a thrown exception.
 */
package com.heytap.opluscarlink.carcontrol.fusion

import android.os.Bundle
import com.oplus.carlink.domain.entity.fusion.ConnectionStatus
import com.oplus.carlink.domain.entity.fusion.Flags
import com.oplus.carlink.domain.entity.fusion.FusionFlag
import com.oplus.carlink.domain.utils.LogUtils2
import e8.CarControlHandler

/**
 * 连接状态变化监听器
 */
public class NotifyStatusChangesHandler(
  private val owner: CarFusionDataControl,
) : CarControlHandler {
  public override fun handleCall(s: String?, bundle: Bundle): Bundle {
    val result = Bundle()
    if (s == "CarFusionDataManager.notifyStatusChanges") {
      runCatching {
        // A missing deviceId reads as 0 rather than failing.
        val deviceId = bundle.getInt("deviceId")
        // The status must match an enum entry name exactly. A missing or unrecognised name falls
        // back to UNKNOWN instead of failing the call.
        val connectionStatus =
            ConnectionStatus.entries.find {
          it.name == (bundle.getString("connectionStatus") ?: "")
        } ?: ConnectionStatus.UNKNOWN
        // A missing dataTypeFlag reads as 0 and is wrapped unchanged into Flags.
        val flag = bundle.getInt("dataTypeFlag", 0)
        val flags: Flags<FusionFlag> = Flags(flag)
        // A listener that throws stops the remaining listeners and turns the reply into code 1.
        owner.statusChangeListeners.forEach {
          it(deviceId, flags, connectionStatus)
        }
        result.putInt("code", 0)
      }.onFailure {
        e -> LogUtils2.logErrorWithThrowable("CarFusionDataControl", e.message, e)
        result.putInt("code", 1)
      }
    } else {
      result.putInt("code", 1)
    }
    return result
  }
}
