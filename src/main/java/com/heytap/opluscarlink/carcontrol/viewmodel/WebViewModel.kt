/*
 * Fetches an authorization URL into LiveData and binds cars through a fusion-data use case built
 * over CarFusionDataManager. requestAuthUrl runs on the IO dispatcher in viewModelScope. autoBind
 * and handBind are suspend functions that run in the caller's coroutine. handBind binds a car
 * under two flags, links the two resulting records, and returns the induction device ID.
 */
package com.heytap.opluscarlink.carcontrol.viewmodel

import android.app.Application

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope

import com.heytap.opluscarlink.carcontrol.fusion.CarFusionDataManager
import com.heytap.opluscarlink.carcontrol.viewmodel.base.BaseViewModel
import com.oplus.carlink.data.account.AccountManager
import com.oplus.carlink.data.companyinfo.CompanyInfoManager
import com.oplus.carlink.domain.entity.control.CarInfo
import com.oplus.carlink.domain.entity.fusion.CarFusionData
import com.oplus.carlink.domain.entity.fusion.CommonAggregationData
import com.oplus.carlink.domain.entity.fusion.FusionFlag
import com.oplus.carlink.domain.utils.LogUtils2
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class WebViewModel(val context: Application) : BaseViewModel(context) {
    /**
     * Built on first use.
     */
    private val carFusionDataUseCase by lazy {
        CarFusionDataUseCase(CarFusionDataManager)
    }

    private val ioDispatcher = Dispatchers.IO
    val authUrl = MutableLiveData<String>()
    fun requestAuthUrl(
        companyId: String?
    ) {
        // Any exception becomes an empty string, so observers always receive a value, and "" means
        // the request failed.
        viewModelScope.launch(ioDispatcher) {
            try {
                CompanyInfoManager.getInstance().getAuthUrl(companyId)
            } catch (e: Exception) {
                LogUtils2.e("WebViewModel", "request authUrl error, message = ${e.message}")
                ""
            }.let {
                authUrl.postValue(it)
            }
        }
    }

    /**
     * Sends the account SSOID and CarControlFlag, along with the car's company, ID, type code and
     * name. It returns whatever the use case returns, including null.
     */
    suspend fun autoBind(carInfo: CarInfo): CarFusionData? {
        LogUtils2.logDebugLong("WebViewModel", "autoBind:$carInfo")
        return carFusionDataUseCase.autoBind(
            AccountManager.getInstance().getSsoid(),
            FusionFlag.CarControlFlag,
            CommonAggregationData(
                carInfo.companyId,
                carInfo.carId,
                carInfo.typeCode,
                carInfo.name
            ),
            carInfo.name,
            carInfo.image, null
        )
    }

    suspend fun handBind(
        carId: String?,
        inductionCarId: String?,
        bluetoothCarKeyCarId: String?
    ): Int? {
        LogUtils2.logDebugLong("WebViewModel", "handBind:$carId,$inductionCarId,$bluetoothCarKeyCarId")
        // Null IDs are passed as empty strings. Both binds run even if the first one returns null.
        val inductionCarFusionData = carFusionDataUseCase.autoBind(
            FusionFlag.CarControlFlag,
            carId ?: "",
            inductionCarId ?: ""
        )
        val bluetoothCarKeyCarFusionData =
            carFusionDataUseCase.autoBind(
                FusionFlag.BluetoothCarKeyFlag,
                carId ?: "",
                bluetoothCarKeyCarId ?: ""
            )
        LogUtils2.logDebugLong(
            "WebViewModel",
            "deviceId:${inductionCarFusionData?.deviceId},deviceId:${bluetoothCarKeyCarFusionData?.deviceId}"
        )
        // If either bind returns null, nothing is linked and null is returned.
        if (inductionCarFusionData == null) {
            return null
        } else if (bluetoothCarKeyCarFusionData == null) {
            return null
        } else {
            // For example, induction device 7 and key device 9 are linked under
            // BluetoothCarKeyFlag, and 7 is returned.
            carFusionDataUseCase.handBind(
                inductionCarFusionData.deviceId,
                bluetoothCarKeyCarFusionData.deviceId, FusionFlag.BluetoothCarKeyFlag
            )
            return inductionCarFusionData.deviceId
        }
    }

}
