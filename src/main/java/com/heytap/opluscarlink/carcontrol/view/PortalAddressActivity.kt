/*
 * Receives an address plus a source channel and app id through its launch intent, picks a car that
 * can take the address, and hands the address to it before closing. onCreate reads the stored
 * fusion records on IO and filters them by account and by navi handoff or send-address support.
 * With one match it sends straight away; with several it opens a chooser dialog whose answer comes
 * back through onActivityResult; with none it finishes. carFusionDataList is the shared state:
 * onCreate fills it, showPortalAddressDialog replaces it with a sorted copy, and onActivityResult
 * indexes into it. startNavigation either calls the provider through OCarManager or sends a
 * control command through CarStateManager, then finishes on the main thread.
 */
package com.heytap.opluscarlink.carcontrol.view

import android.content.Intent
import android.os.Bundle
import app.CarStatusUtils
import app.carinfo.CarRepository
import com.heytap.opluscarlink.R
import com.heytap.opluscarlink.carcontrol.export.CarStateManager
import com.heytap.opluscarlink.carcontrol.fusion.CarFusionDataManager
import com.heytap.opluscarlink.carcontrol.fusion.OCarManager
import com.heytap.opluscarlink.carcontrol.view.base.BaseTransparentActivity
import com.heytap.opluscarlink.carcontrol.viewmodel.CarFusionDataUseCase
import com.heytap.opluscarlink.commonlayer.database.CarLinkDatabase
import com.heytap.opluscarlink.commonlayer.utils.ComponentUtils
import androidx.lifecycle.lifecycleScope
import com.oplus.carlink.data.account.AccountManager
import com.oplus.carlink.data.carinfo.CarInfoDbRepositoryImpl
import com.oplus.carlink.domain.entity.channel.CommandCode
import com.oplus.carlink.domain.entity.channel.ControlCommand
import com.oplus.carlink.domain.entity.control.CommandSource
import com.oplus.carlink.domain.entity.fusion.CallResultData
import com.oplus.carlink.domain.entity.fusion.CarFusionData
import com.oplus.carlink.domain.entity.fusion.FusionFlag
import com.oplus.carlink.domain.utils.LogUtils2
import kotlin.coroutines.resume
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withContext
import carlink.repository.CarFusionDataRepository
import systembar.style.SystemBarResetTask

class PortalAddressActivity : BaseTransparentActivity() {

    /**
     * Its order must stay identical to the items shown in the chooser dialog, because
     * onActivityResult uses the returned index directly on this list.
     */
    private var carFusionDataList: List<CarFusionData>? = null

    private val carFusionDataUseCase by lazy {
        CarFusionDataUseCase(CarFusionDataManager)
    }

    private val carFusionDataDbRepository: CarFusionDataRepository by lazy {
        CarFusionDataRepository(
            CarLinkDatabase.getInstance(this@PortalAddressActivity).carFusionDataDao()
        )
    }

    private val carInfoDbRepository: CarRepository by lazy {
        CarInfoDbRepositoryImpl(
            CarLinkDatabase.getInstance(this@PortalAddressActivity).carInfoDao()
        )
    }
    /**
     * Read from the intent in onCreate; if any of the three is null or empty, the activity
     * finishes before any lookup. startNavigation sends them with empty strings in place of null.
     */
    private var portalAddress: String? = null
    private var sourceChannel: String? = null
    private var sourceAppId: String? = null

    override fun createSystemBarStyle(): com.oplus.systembarlib.SystemBarStyle {
        return SystemBarResetTask(this)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only request code 1001, the one showPortalAddressDialog passes, is handled here. Any
        // other result code, a null list or an out-of-range index finishes the activity. Example:
        // three cars and key_selected_index 2 send the address to the third car of the sorted
        // list. A missing extra gives -1 and finishes.
        if (requestCode == 1001) {
            if (resultCode == 6) {
                val selectIndex: Int = data?.getIntExtra("key_selected_index", -1) ?: -1
                val selectValue = data?.getStringExtra("key_selected_item")
                val carFusionDataList = carFusionDataList
                if (carFusionDataList == null) {
                    finish()
                } else if (selectIndex in carFusionDataList.indices) {
                    val carFusionData = carFusionDataList[selectIndex]
                    // startNavigation reads car info and status and may call the provider, so it
                    // runs on IO; it switches to Main itself to finish.
                    this.lifecycleScope.launch(kotlinx.coroutines.Dispatchers.IO) {
                        startNavigation(carFusionData)
                    }
                } else {
                    finish()
                }
            } else {
                finish()
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        portalAddress = intent.getStringExtra("address")
        sourceChannel = intent.getStringExtra("sourceChannel")
        sourceAppId = intent.getStringExtra("sourceAppId")
        LogUtils2.logDebugLong(
            TAG, "address:$portalAddress," +
                    "sourceChannel:${sourceChannel}," +
                    "sourceAppId:$sourceAppId"
        )
        if (portalAddress.isNullOrEmpty() || sourceChannel.isNullOrEmpty() || sourceAppId.isNullOrEmpty()) {
            finish()
            return
        }

        // The account id and the database reads run off the main thread.
        this.lifecycleScope.launch(kotlinx.coroutines.Dispatchers.IO) {
            val ssoid = AccountManager.getInstance().getSsoid()
            LogUtils2.logDebugLong(TAG, "start getAllCarFusionDataList:$ssoid")
            val carFusionDataListFromDb =
                CarFusionDataRepository.toCarFusionDataList(carFusionDataDbRepository.carFusionDataDao)
            // With no signed-in account (empty ssoid), only records whose aggregation data reports
            // navi handoff are kept. With an account, only records with the same ssoId are kept,
            // and they pass if handoff is supported or getCarInfoSupportSendAddress returns true.
            // The following distinctBy keeps the first record per companyId and carId pair,
            // falling back to deviceId when aggregation data is missing.
            carFusionDataList = carFusionDataListFromDb.filter {
                if (ssoid.isEmpty()) {
                    it.carConnectData?.aggregationData?.isSupportNaviHandoff == true
                } else if (ssoid == it.ssoId) {
                    val isSupportSendAddress = (it.carConnectData?.aggregationData?.isSupportNaviHandoff == true || getCarInfoSupportSendAddress(
                        it
                    ))
                    if (isSupportSendAddress) {
                        LogUtils2.logDebugLong(
                            TAG,
                            "isSupportNaviHandoff:${it.carConnectData?.aggregationData?.isSupportNaviHandoff}"
                        )
                    }
                    isSupportSendAddress
                } else {
                    false
                }
            }.distinctBy { it.carConnectData?.aggregationData?.let { data -> data.companyId to data.carId } ?: it.deviceId }
            LogUtils2.logDebugLong(TAG, "end getAllCarFusionDataList:${carFusionDataList?.size}")
            // Exactly one car skips the dialog and is sent the address directly. More than one
            // opens the chooser. An empty list finishes.
            when {
                carFusionDataList == null -> finish()
                carFusionDataList?.size == 1 -> {
                    carFusionDataList?.get(0)?.let { carFusionData ->
                        this@PortalAddressActivity.lifecycleScope
                            .launch(kotlinx.coroutines.Dispatchers.IO) {
                                startNavigation(carFusionData)
                            }
                    }
                }

                (carFusionDataList?.size ?: 0) > 1 -> showPortalAddressDialog(carFusionDataList!!)
                else -> finish()
            }
        }
    }

    /**
     * 显示选择车辆弹框
     */
    private suspend fun showPortalAddressDialog(carFusionDataList: List<CarFusionData>) {
        // Stays -1 when no car is connected, which leaves the sort below without effect. If
        // several cars report connected, the last one in list order wins.
        var currentlyConnectedDeviceId = -1
        carFusionDataList.forEach { carFusionData ->

            carFusionData.carConnectData?.let {
                val carConnectStatus = carFusionDataUseCase.getConnectionStatus(
                    carFusionData.deviceId,
                    FusionFlag.CarConnectFlag
                )
                if (carConnectStatus.connected) {
                    currentlyConnectedDeviceId = carFusionData.deviceId
                }
            }
        }
        // Sorting descending on a Boolean moves the connected car to the front, and the stable
        // sort keeps the rest in order. Example: [A, B, C] with B connected becomes [B, A, C].
        val sortedList = carFusionDataList.sortedByDescending { it.deviceId == currentlyConnectedDeviceId }
        // Stored so the index the dialog returns refers to this sorted order, not the order
        // onCreate produced.
        this.carFusionDataList = sortedList
        val finalItems = sortedList.map { data ->
            if (data.deviceId == currentlyConnectedDeviceId) {
                "${data.carName}(${getString(R.string.connected)})"
            } else {
                data.carName
            }
        }
        // The extras are keyed for CommonDialogActivity, and the choice returns to
        // onActivityResult under request code 1001.
        ComponentUtils.startActivityResultSafely(
            this,
            Intent(this, CommonDialogActivity::class.java).apply {
                putExtra("key_dialog_type", 5)
                putExtra("key_title", getString(R.string.send_address_to_car))
                putStringArrayListExtra("key_list_items", ArrayList(finalItems))
                putExtra("key_negative_text", getString(R.string.cancel))
            }, 1001
        )


    }

    /**
     * Returns true only when both the stored car info and the cached car status report
     * send-address support. A missing carInfo, carId or cached status gives false.
     */
    private suspend fun getCarInfoSupportSendAddress(carFusionData: CarFusionData): Boolean {
        val carInfo = CarFusionDataManager.getCarInfo(carFusionData)
        val carId = carInfo?.carId
        val carStatus = if (carInfo != null && carId != null) {
            CarStateManager.getInstance().getCarStatusCached(carId)
        } else null
        LogUtils2.logDebugLong(
            TAG,
            "carId:$carId,carStatus:${carStatus?.isSupportSendAddress}," +
                    "carInfo:${carInfo?.isSupportSendAddress}"
        )
        return carInfo != null && carInfo.isSupportSendAddress && carStatus != null && carStatus.isSupportSendAddress
    }

    private suspend fun startNavigation(carFusionData: CarFusionData) {
        val deviceId = carFusionData.deviceId
        val carId = carFusionData.carControlData?.carId
        LogUtils2.logDebugLong(TAG, "start startNavigation:$deviceId,$carId")
        val carInfo = CarFusionDataManager.getCarInfo(carFusionData)
        val infoCarId = carInfo?.carId
        val carStatus = if (carInfo != null && infoCarId != null) {
            CarStateManager.getInstance().getCarStatusCached(infoCarId)
        } else null
        val isSupportNaviHandoff =
            carFusionData.carConnectData?.aggregationData?.isSupportNaviHandoff == true

        // The provider route requires navi handoff support and then either a live connection or an
        // unusable carlink route: no car info, no cached status, or either of them denying
        // send-address. Example: handoff supported, not connected, and both info and status
        // support send-address leads to the carlink branch.
        if (isSupportNaviHandoff && (carFusionDataUseCase.getConnectionStatus(
                deviceId, FusionFlag.CarConnectFlag
            ).connected || carInfo == null || !carInfo.isSupportSendAddress || carStatus == null || !carStatus.isSupportSendAddress)
        ) {
            LogUtils2.logDebugLong(
                TAG,
                "send address to ocar:$portalAddress"
            )
            // The block resumes immediately with the provider result, so the call runs
            // synchronously on the current IO thread. Any Throwable becomes code -1 with an empty
            // message.
            val result = suspendCancellableCoroutine<CallResultData> { continuation ->
                continuation.resume(
                    try {
                        val extras = Bundle().apply {
                            // 执行动作需要的参数
                            putString(
                                "deviceId",
                                deviceId.toString()
                            )
                            putString("carId", carFusionData.carConnectData?.aggregationData?.carId ?: "")
                            putString("address", portalAddress ?: "")
                            putString("sourceChannel", sourceChannel ?: "")
                            putString("sourceAppId", sourceAppId ?: "")
                        }
                        val bundle: Bundle = OCarManager.callProvider(extras, "startNavigation")
                        // A missing code defaults to -1, which falls into the failure toast below.
                        val code = bundle.getInt("code", -1)
                        val message = bundle.getString("message", "")
                        CallResultData(code, message)
                    } catch (e: Throwable) {
                        LogUtils2.logErrorWithThrowable("OCarManager", "callActionWithReturnResult error", e)
                        CallResultData(-1, "")
                    }
                )
            }
            // A non-empty provider message takes priority over the code. Otherwise code 0 and code
            // 100 each show their own success string, and any other code shows the failure string.
            withContext(kotlinx.coroutines.Dispatchers.Main) {
                if (result.message.isNotEmpty()) {
                    CarStatusUtils.showToastMessage(result.message)
                } else if (result.code == 0) {
                    CarStatusUtils.showToastMessage(getString(R.string.already_send_address_to_car))
                } else if (result.code == 100) {
                    CarStatusUtils.showToastMessage(getString(R.string.send_address_success_wait_connect_car))
                } else {
                    CarStatusUtils.showToastMessage(getString(R.string.send_address_to_car_failed))
                }
            }

        } else {
            // Needs both car info and an instruction from the cached status; without them nothing
            // is sent and the case is only logged.
            val sendAddressInstruction = carStatus?.sendAddressInstruction
            if (carInfo != null && sendAddressInstruction != null) {
                LogUtils2.logDebugLong(
                    TAG,
                    "send address to carlink :$portalAddress,instruction:$sendAddressInstruction"
                )
                // The instruction key from the cached status becomes the single command key, with
                // the address as its value.
                val controlCommand = ControlCommand(
                    carId = carInfo.carId,
                    commandCode = listOf(
                        CommandCode(
                            commandKey = sendAddressInstruction.instruction,
                            commandValue = portalAddress ?: ""
                        )
                    )
                )
                CarStateManager.getInstance()
                    .executeControl(controlCommand, source = CommandSource.SOURCE_PORTAL)
            } else {
                LogUtils2.logDebugLong(TAG, "carStatus is null")
            }

        }
        LogUtils2.logDebugLong(TAG, "end startNavigation")
        // Both branches reach this point, and finish runs on Main so the activity closes after a
        // single send attempt.
        withContext(kotlinx.coroutines.Dispatchers.Main) {
            finish()
        }
    }

    companion object {
        const val NO_SELECTION = 0
        private const val TAG = "PortalAddressActivity"
    }

}
