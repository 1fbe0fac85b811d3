/*
 * Talks to the car cloud API for the logged-in account. Each networked method checks connectivity,
 * fills the shared requestBeanProvider with the account token, device id and call-specific fields,
 * encrypts it, calls one CarApi endpoint and maps the response code. Code 0 returns data or true;
 * code 1003 refreshes the token and retries the same method once; other codes become
 * HttpException, or AccountException for 5209 and 5210 in loadCars. The retryCount field is shared
 * by every method, and a success in any of them resets it. Five overrides return fixed values
 * without any request, and getCarStatusList is also called by observeCarStatus and the polling
 * code.
 */
package com.oplus.carlink.data.carinfo

import android.content.Context
import com.oplus.carlink.data.account.AccountManager
import com.oplus.carlink.data.errorcode.ErrorCodeManager
import com.oplus.carlink.data.request.RequestBeanProvider
import com.oplus.carlink.domain.entity.control.CarInfo
import com.oplus.carlink.domain.entity.control.CarStatus
import com.oplus.carlink.domain.entity.control.ControlType
import com.oplus.carlink.domain.exception.AccountException
import com.oplus.carlink.domain.exception.HttpException
import com.oplus.carlink.domain.utils.LogUtils2
import com.oplus.networklib.NetworkMonitor
import h7.RusUtils
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import app.remote.api.CarApi
import app.carinfo.CarRepository

internal class CarInfoCloudRepositoryImpl(
    private val context: Context,
    private val api: CarApi,
    private val requestBeanProvider: RequestBeanProvider
) : CarRepository {
    private val TAG = "CarInfoCloudRepositoryImpl"
    /**
     * Response code that makes a method call accountManager.refreshToken() and retry itself once.
     */
    private val codeInvalidToken = 1003
    // Retries made after a token refresh; reset on success or once exceeded
    private var retryCount = 0

    /**
     * Sends one CarInfo through api.updateCarInfo and copies its vehicleControlType onto the
     * request bean. If the first response is 1003, retryCount goes from 0 to 1 and addCar runs
     * again. If that response is also 1003, the count is already 1, so it is reset to 0 and
     * HttpException 10001 is thrown.
     */
    override suspend fun addCar(info: CarInfo): Boolean {
        // With no network, fails fast with HttpException 6003 and the message ErrorCodeManager
        // returns for that code, before the account or provider is touched.
        if (false == NetworkMonitor.isNetworkAvailable(context)) {
            throw HttpException(
                6003,
                ErrorCodeManager.getInstance().getMessageByCode(6003)
            )
        }
        val accountManager = AccountManager.getInstance()
        // Token and device id are read again on every attempt, so a retry after refreshToken()
        // sends whatever token the account manager returns at that point.
        requestBeanProvider.setToken(accountManager.getToken())
        requestBeanProvider.setDeviceId(accountManager.getDeviceId())
            .setData(info).requestBean.vehicleControlType = info.vehicleControlType
        // The bean is encrypted only after all fields are set, so every field assignment must stay
        // above this call.
        val requestBean = requestBeanProvider.encrypt()
        val resp = api.updateCarInfo(requestBean)
        LogUtils2.logInfo(TAG, "update car info = $info;\n resp : $resp")
        return when (resp.code) {
            0 -> {
                retryCount = 0
                true
            }
            codeInvalidToken -> {
                // The token is refreshed even when the retry budget is spent and the call is about
                // to throw.
                accountManager.refreshToken()
                if (retryCount >= 1) {
                    retryCount = 0
                    throw HttpException(10001, "retry times exceed")
                }
                retryCount++
                addCar(info)
            }
            else -> {
                // Any other code is rethrown with the server's code and message, using an empty
                // message when msg is null.
                throw HttpException(resp.code, resp.msg ?: "")
            }
        }

    }

    /**
     * Returns an empty list without contacting the cloud; carId is not used.
     */
    override fun findCar(carId: String?): List<CarInfo> {
        return emptyList()
    }

    /**
     * Fetches the cars for the account through api.getCarInfoList; a null data field yields an
     * empty list rather than null.
     */
    override suspend fun loadCars(): List<CarInfo> {
        if (!NetworkMonitor.isNetworkAvailable(context)) {
            throw HttpException(
                6003,
                ErrorCodeManager.getInstance().getMessageByCode(6003)
            )
        }
        val accountManager = AccountManager.getInstance()
        requestBeanProvider.setToken(accountManager.getToken())
            .setDeviceId(accountManager.getDeviceId())
            .setApId()
        val requestBean = requestBeanProvider.encrypt()
        val resp = api.getCarInfoList(requestBean)
        LogUtils2.logDebugLong(TAG, "get car info resp : $resp")
        return when (resp.code) {
            0 -> {
                retryCount = 0
                resp.data ?: emptyList()
            }
            codeInvalidToken -> {
                accountManager.refreshToken()
                if (retryCount >= 1) {
                    retryCount = 0
                    throw HttpException(10001, "retry times exceed")
                }
                retryCount++
                loadCars()
            }
            // Codes 5209 and 5210 become AccountException carrying resp.data, so callers can tell
            // them apart from HttpException; only loadCars handles them this way.
            5209, 5210 -> {
                throw AccountException(resp.code, resp.msg ?: "", resp.data)
            }
            else -> {
                throw HttpException(resp.code, resp.msg ?: "")
            }
        }
    }

    /**
     * Returns an empty list without any request.
     */
    override suspend fun refreshCars(): List<CarInfo> {
        return emptyList()
    }

    /**
     * Unbinds the car with this carId through api.unbindCar; unlike addCar and updateCars, the
     * response is not logged.
     */
    override suspend fun removeCar(carId: String): Boolean {
        if (false == NetworkMonitor.isNetworkAvailable(context)) {
            throw HttpException(
                6003,
                ErrorCodeManager.getInstance().getMessageByCode(6003)
            )
        }
        val accountManager = AccountManager.getInstance()
        requestBeanProvider.setToken(accountManager.getToken())
            .setDeviceId(accountManager.getDeviceId())
            .setData(carId)
        val requestBean = requestBeanProvider.encrypt()
        val resp = api.unbindCar(requestBean)
        return when (resp.code) {
            0 -> {
                retryCount = 0
                true
            }
            codeInvalidToken -> {
                accountManager.refreshToken()
                if (retryCount >= 1) {
                    retryCount = 0
                    throw HttpException(10001, "retry times exceed")
                }
                retryCount++
                removeCar(carId)
            }
            else -> {
                throw HttpException(resp.code, resp.msg ?: "")
            }
        }
    }

    /**
     * Sends the whole list in one api.addCar request; the bean's vehicleControlType is taken from
     * the first element only.
     */
    override suspend fun updateCars(info: List<CarInfo>): Boolean {
        if (false == NetworkMonitor.isNetworkAvailable(context)) {
            throw HttpException(
                6003,
                ErrorCodeManager.getInstance().getMessageByCode(6003)
            )
        }
        val accountManager = AccountManager.getInstance()
        requestBeanProvider.setToken(accountManager.getToken())
            .setDeviceId(accountManager.getDeviceId())
            .setData(info).requestBean.vehicleControlType = info[0].vehicleControlType
        val requestBean = requestBeanProvider.encrypt()
        val resp = api.addCar(requestBean)
        LogUtils2.logInfo(TAG, "save car info, size = ${info.size};\n resp : $resp")
        return when (resp.code) {
            0 -> {
                retryCount = 0
                true
            }
            codeInvalidToken -> {
                accountManager.refreshToken()
                if (retryCount >= 1) {
                    retryCount = 0
                    throw HttpException(10001, "retry times exceed")
                }
                retryCount++
                updateCars(info)
            }
            else -> {
                throw HttpException(resp.code, resp.msg ?: "")
            }
        }

    }

    /**
     * verifyAccount, hasUserAgreed and hasBoundCar each return false without any request.
     */
    override suspend fun verifyAccount(carId: String?): Boolean {
        return false
    }

    override suspend fun hasUserAgreed(): Boolean {
        return false
    }

    override suspend fun hasBoundCar(): Boolean {
        return false
    }

    /**
     * Calls api.unbindCloud with only the token and device id; no car id or data is set on the
     * provider.
     */
    override suspend fun unbindAgent(): Boolean {
        if (false == NetworkMonitor.isNetworkAvailable(context)) {
            throw HttpException(
                6003,
                ErrorCodeManager.getInstance().getMessageByCode(6003)
            )
        }
        val accountManager = AccountManager.getInstance()
        requestBeanProvider.setToken(accountManager.getToken())
            .setDeviceId(accountManager.getDeviceId())
        val requestBean = requestBeanProvider.encrypt()
        val resp = api.unbindCloud(requestBean)
        // Code 5200 counts as success just like 0 and is checked before the when, so it never
        // reaches the error branch.
        if (resp.code == 0 || resp.code == 5200) {
            retryCount = 0
            return true
        }
        return when (resp.code) {
            codeInvalidToken -> {
                accountManager.refreshToken()
                if (retryCount >= 1) {
                    retryCount = 0
                    throw HttpException(10001, "retry times exceed")
                }
                retryCount++
                unbindAgent()
            }
            else -> {
                throw HttpException(resp.code, resp.msg ?: "")
            }
        }

    }

    /**
     * The flow is cold: getCarStatusList runs only when the flow is collected, once per
     * collection, and emits a single list; its exceptions reach the collector.
     */
    override suspend fun observeCarStatus(carInfo: CarInfo): Flow<List<CarStatus>> {
        return flow {
            emit(getCarStatusList(carInfo))
        }
    }

    /**
     * Fetches the cloud configuration for one car, keyed by the resolved company id, typeCode,
     * vehicleControlType and bindType. Returns the server's CarInfo, possibly null, with
     * instruction names replaced by customized names.
     */
    override suspend fun refreshCarInfo(carInfo: CarInfo): CarInfo? {
        if (false == NetworkMonitor.isNetworkAvailable(context)) {
            throw HttpException(
                6003,
                ErrorCodeManager.getInstance().getMessageByCode(6003)
            )
        }
        val accountManager = AccountManager.getInstance()
        requestBeanProvider.setToken(accountManager.getToken())
            .setDeviceId(accountManager.getDeviceId())
            .setApId()
            .setCompanyId(
                RusUtils.resolveCarControlCompanyId(
                    carInfo.getCompanyId(),
                    carInfo.controlType
                )
            )
        // These fields are written directly on requestBean, and this must happen before encrypt()
        // builds the request below.
        requestBeanProvider.requestBean.typeCode = carInfo.typeCode
        requestBeanProvider.requestBean.vehicleControlType = carInfo.vehicleControlType
        // A null controlType falls back to ControlType.APP.type for bindType.
        requestBeanProvider.requestBean.bindType = (carInfo.controlType?: ControlType.APP.type)
        val requestBean = requestBeanProvider.encrypt()
        val resp = api.getCarInfo(requestBean)
        LogUtils2.logInfo(TAG, "getCloudConfig $carInfo")
        return when (resp.code) {
            0 -> {
                retryCount = 0
                // This local carInfo shadows the parameter; the retry branch below still passes
                // the original parameter.
                val carInfo = resp.data
                var customizedNameList = carInfo?.instructionList
                customizedNameList?.forEach {
                    // false == isEmpty() holds only for a non-null, non-empty customizedName. ""
                    // and null leave name unchanged, while "Door" replaces it.
                    if(false == it.customizedName?.isEmpty()) {
                        LogUtils2.logDebugLong(TAG, "customizedName: ${it.customizedName}")
                        it.name = it.customizedName
                    }
                }
                carInfo?.instructionList = customizedNameList
                carInfo
            }
            codeInvalidToken -> {
                accountManager.refreshToken()
                if (retryCount >= 1) {
                    retryCount = 0
                    throw HttpException(10001, "retry times exceed")
                }
                retryCount++
                refreshCarInfo(carInfo)
            }
            else -> {
                throw HttpException(resp.code, resp.msg ?: "")
            }
        }
    }

    /**
     * Queries the current status of a single car, with carIds a one-element list holding
     * carInfo.carId. It is a public non-override so observeCarStatus and pollCarStatus can call it
     * directly.
     */
    suspend fun getCarStatusList(carInfo: CarInfo): List<CarStatus> {
        if (false == NetworkMonitor.isNetworkAvailable(context)) {
            throw HttpException(
                6003,
                ErrorCodeManager.getInstance().getMessageByCode(6003)
            )
        }
        val carId = arrayListOf<String>(carInfo.carId)
        val accountManager = AccountManager.getInstance()
        requestBeanProvider.setToken(accountManager.getToken())
            .setDeviceId(accountManager.getDeviceId())
            .requestBean
            .carIds = carId
        // The ap id and the company id resolved from the car's company id and control type are
        // added after carIds, all before encrypt().
        requestBeanProvider.setApId().setCompanyId(RusUtils.resolveCarControlCompanyId(carInfo.getCompanyId(), carInfo.controlType))
        val requestBean = requestBeanProvider.encrypt()
        val resp = api.getCurrentStatus(requestBean)
        LogUtils2.logDebugLong(TAG, "status list resp : $resp")
        return when (resp.code) {
            0 -> {
                retryCount = 0
                // A null data field yields an empty list.
                resp.data ?: emptyList()
            }
            codeInvalidToken -> {
                accountManager.refreshToken()
                if (retryCount >= 1) {
                    retryCount = 0
                    throw HttpException(10001, "retry times exceed")
                }
                retryCount++
                getCarStatusList(carInfo)
            }
            else -> {
                throw HttpException(resp.code, resp.msg ?: "")
            }
        }
    }
}
