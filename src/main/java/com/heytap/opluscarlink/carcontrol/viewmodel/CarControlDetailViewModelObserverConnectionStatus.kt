/*
 * Passes a connection status change to the screen only when it is for the car being shown and its
 * flags include the car-connect flag.
 */
package com.heytap.opluscarlink.carcontrol.viewmodel

import com.oplus.carlink.domain.entity.fusion.ConnectionStatus
import com.oplus.carlink.domain.entity.fusion.FlagValue
import com.oplus.carlink.domain.entity.fusion.FusionFlag
import com.oplus.carlink.domain.entity.fusion.containsFlag

internal fun CarControlDetailViewModel.observerConnectionStatus(deviceId: Int, dataTypeFlag: FlagValue<FusionFlag>, connectionStatus: ConnectionStatus) {
    // Nothing is posted until carFusionLiveData holds data, so events that arrive earlier are
    // dropped.
    carFusionLiveData.value?.let { data ->
        if (deviceId == data.deviceId && dataTypeFlag.containsFlag(FusionFlag.CarConnectFlag)) {
            connectionStatusLiveData.postValue(connectionStatus)
        }
    }
}
