/*
 * Serves a content provider through which another process manages car records by invoking named
 * methods, each carrying a Bundle of extras. Each handler validates its keys, resolves the
 * matching fusion record through CarFusionDataUseCase or CarFusionDataManager, applies the change
 * and answers with a Bundle whose "code" is 0 for success or -1 for failure. Every handler except
 * getFeatureVersion catches any Throwable, so a missing key or unparsable id becomes a failure
 * bundle rather than an exception in the caller. The use case and Gson are created lazily and
 * shared by all handlers. providerScope is created in onCreate and cancelled in shutdown, and it
 * runs the fire-and-forget URI revoke jobs started by updateDevice and getDevices.
 */
package com.heytap.opluscarlink.ocar

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.os.Bundle
import app.CarStatusUtils
import app.cache.JsonCacheManager
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.heytap.opluscarlink.carcontrol.fusion.CarFusionDataManager
import com.heytap.opluscarlink.carcontrol.fusion.OCarManager
import com.heytap.opluscarlink.carcontrol.view.CreateCarKeyActivity
import com.heytap.opluscarlink.carcontrol.viewmodel.CarFusionDataUseCase
import com.heytap.opluscarlink.commonlayer.sp.MultiProcessSpManager
import com.heytap.opluscarlink.commonlayer.statement.StatementManager
import com.heytap.opluscarlink.commonlayer.utils.ComponentUtils
import com.oplus.carlink.data.account.AccountManager
import com.oplus.carlink.domain.entity.fusion.AbilityData
import com.oplus.carlink.domain.entity.fusion.CarFusionData
import com.oplus.carlink.domain.entity.fusion.CommonAggregationData
import com.oplus.carlink.domain.entity.fusion.ConnectionStatus
import com.oplus.carlink.domain.entity.fusion.FusionFlag
import com.oplus.carlink.domain.entity.fusion.allDataFlag
import com.oplus.carlink.domain.utils.LogUtils2
import com.oplus.carlink.domain.utils.Masker
import com.oplus.carlink.utils.CarActivityUtils
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import renvanix.copyWith

/**
 * Method names registered in setup are dispatched to the internal suspend handlers below, and each
 * handler receives the method name and the caller's extras.
 */
class OCarProvider : AbstractContentProvider() {

    /**
     * Created on first use, and then shared by every handler, so all reads and writes of fusion
     * records in this provider go through the same instance.
     */
    private val carFusionDataUseCase: CarFusionDataUseCase by lazy {
        CarFusionDataUseCaseFactory()
    }

    /**
     * Only addDevice uses it, to parse the ability list JSON; it is built on first use.
     */
    private val gson: Gson by lazy { GsonProvider() }
    /**
     * The string names are the contract with callers: renaming a handler is harmless, but changing
     * a string here breaks any caller still using the old name.
     */
    override fun setup(contentMethodRegistry: ContentMethodSetup) {
        contentMethodRegistry.register("addDevice", ::addDevice)
        contentMethodRegistry.register("updateDevice", ::updateDevice)
        contentMethodRegistry.register("updateModelInfo", ::updateModelInfo)
        contentMethodRegistry.register(
            "notifyConnectStateChange",
            ::notifyConnectStateChange
        )
        contentMethodRegistry.register("notifyDataClear", ::notifyDataClear)
        contentMethodRegistry.register(
            "notifyOnlineAbilityChange",
            ::notifyOnlineAbilityChange
        )
        contentMethodRegistry.register("removeDevice", ::removeDevice)
        contentMethodRegistry.register("setCarName", ::setCarName)
        contentMethodRegistry.register("enableCarAbility", ::enableCarAbility)
        contentMethodRegistry.register("getDevices", ::getDevices)
        contentMethodRegistry.register("notifyPrivacyResult", ::notifyPrivacyResult)
        contentMethodRegistry.register(
            "notifyOfflineAbilityChange",
            ::notifyOfflineAbilityChange
        )
        contentMethodRegistry.register("notifyAbilityChange", ::notifyAbilityChange)
        contentMethodRegistry.register("getFeatureVersion", ::getFeatureVersion)
        // Prefers the provider's own application context and falls back to
        // CarStatusUtils.applicationContext when context is still null.
        CarFusionDataManager.instance.init(this.context?.applicationContext
            ?: CarStatusUtils.applicationContext)
    }

    /**
     * Adds the car described by the extras, or reuses its existing record, and returns that
     * record's deviceId. companyId, model, carId and carName are required; a missing one throws
     * NullPointerException, which the catch below turns into a failure bundle.
     */
    internal suspend fun addDevice(method: String?, extras: Bundle?): Bundle {
        return try {
            LogUtils2.logDebugLong(TAG, "addDevice:$method,$extras")
            // Every extra is logged before validation, so a rejected call still shows its full
            // input in the log.
            extras?.keySet()?.forEach { key ->
                LogUtils2.logDebugLong(
                    TAG,
                    "addDevice:key:$key,value:${extras.get(key)}"
                )
            }

            val accountManager = AccountManager.getInstance()

            // The logged-in account's id is used when there is one, otherwise the previous id; the
            // result decides below whether an existing record can be reused.
            val ssoId =
                if (accountManager.isLogin()) accountManager.getSsoid() else accountManager.getPreviousSsoid()

            val companyId = extras?.getString("companyId")
                ?: throw NullPointerException("companyId is null")
            val model: String =
                extras.getString(KEY_MODEL) ?: throw NullPointerException("")
            val carId =
                extras.getString("carId") ?: throw NullPointerException("")
            val carName =
                extras.getString("carName") ?: throw NullPointerException("")

            var webFusionId = extras.getString(KEY_WEB_FUSION_ID, null)
            val isSupportNaviHandoff: Boolean =
                extras.getBoolean(KEY_IS_SUPPORT_NAVI_HAND_OFF, false)

            // A missing key defaults to "[]", which Gson parses to an empty list.
            val abilityStr = extras.getString(KEY_ABILITY_DATA, "[]")
            val abilityDatas: List<AbilityData>? =
                gson.fromJson(abilityStr, AbilityDataListTypeToken)

            // Every stored record with this companyId and carId is refreshed first, so a changed
            // name, model or navi-handoff flag is persisted before the lookup below reads the
            // record.
            CarFusionDataManager.instance.getAllOCarFusionDataListByOCarId(
                companyId,
                carId
            ).forEach {
                updateOCarData(
                    it,
                    CommonAggregationData(companyId, carId, model, carName, isSupportNaviHandoff),
                    abilityDatas!!
                )
            }
            var carFusionData: CarFusionData? =
                carFusionDataUseCase.getCarFusionDataByOCarId(carId)
            // The stored record is reused only when it belongs to the same ssoId. Example: a
            // record bound to id "A" while the current id is "B" is not reused, and autoBind
            // creates a binding for "B" under CarConnectFlag.
            carFusionData =
                if (carFusionData != null && ssoId == carFusionData.ssoId) carFusionData
                else {
                    carFusionDataUseCase.autoBind(
                        ssoId,
                        FusionFlag.CarConnectFlag,
                        CommonAggregationData(companyId, carId, model, carName, isSupportNaviHandoff),
                        carName, "",
                        abilityDatas
                    )
                }
            LogUtils2.logDebugLong(TAG, "addDevice result:$carFusionData")
            // autoBind can yield null; throwing here routes that case into the failure bundle.
            if (carFusionData == null) {
                throw NullPointerException("carFusionData is null")
            }

            // deviceId is returned as a decimal string, the same form that updateDevice,
            // removeDevice and setCarName turn back into an Int with toInt().
            createSuccessBundle().apply {
                putString("deviceId", carFusionData.deviceId.toString())
                LogUtils2.logDebugLong(TAG, "addDevice success")
            }
        } catch (throwable: Throwable) {
            LogUtils2.logErrorWithThrowable(TAG, "addDevice failed", throwable)
            createFailureBundle(throwable)
        }
    }

    /**
     * deviceId must be a decimal integer string. Example: "abc" throws NumberFormatException and
     * returns a failure bundle. When no stored record has that id, nothing changes and success is
     * still returned.
     */
    internal suspend fun updateDevice(method: String?, extras: Bundle?): Bundle {
        return try {
            LogUtils2.logDebugLong(TAG, "updateDevice:$method,$extras")
            extras?.keySet()?.forEach { key ->
                LogUtils2.logDebugLong(
                    TAG,
                    "updateDevice:key:$key,value:${extras.get(key)}"
                )
            }

            val deviceId = extras?.getString("deviceId")
                ?: throw NullPointerException("deviceId is null")
            // Both modelName and webFusionId are optional here, and a missing key writes null over
            // the stored field.
            val modelName: String? = extras.getString("modelName")
            // A missing image becomes an empty string before it reaches setCarImage.
            val carImage = extras.getString(KEY_CAR_IMAGE) ?: ""
            val webFusionId = extras.getString(KEY_WEB_FUSION_ID)
            LogUtils2.logDebugLong(TAG, "updateDevice: $method,$extras")

            carFusionDataUseCase.getAllCarFusionDataList().find { it.deviceId == deviceId.toInt() }?.let { carFusionData ->
                carFusionData.carConnectData?.let {
                    it.modelName = modelName
                    it.webFusionId = webFusionId
                }
                carFusionData.setCarImage(carImage)

                val context = CarStatusUtils.applicationContext
                // Passes the stored image URI to Masker.grantUriPermission for the named package,
                // then queues revokeOCarUriPermission on providerScope, which returns without
                // waiting for the revoke to finish.
                Masker.grantUriPermission(context, carFusionData.getCarImage(), "com.oplus.ocar")
                revokeOCarUriPermission(context, carFusionData.getCarImage())
                // The result of persisting the edited record is only logged; it does not affect
                // the returned bundle.
                val result = carFusionDataUseCase.updateDevice(carFusionData)

                LogUtils2.logDebugLong(TAG, "updateDevice result:$result")
            }

            createSuccessBundle().apply {
                LogUtils2.logDebugLong(TAG, "updateDevice success")
            }
        } catch (throwable: Throwable) {
            LogUtils2.logErrorWithThrowable(TAG, "updateDevice failed", throwable)
            createFailureBundle(throwable)
        }
    }

    /**
     * All three extras are required. After the use case stores the new model info, oCarAutoBind
     * runs only for a record that has connect data and no control data, Bluetooth key data, NFC
     * key data or private NFC key data.
     */
    internal suspend fun updateModelInfo(method: String?, extras: Bundle?): Bundle {
        return try {
            LogUtils2.logDebugLong(TAG, "updateModelInfo:$method,$extras")
            extras?.keySet()?.forEach { key ->
                LogUtils2.logDebugLong(
                    TAG,
                    "updateModelInfo:key:$key,value:${extras.get(key)}"
                )
            }

            val deviceId = extras?.getString("deviceId")
                ?: throw NullPointerException("deviceId is null")
            val modelName: String = extras.getString("modelName")
                ?: throw NullPointerException("modelName is null")
            val webFusionId: String = extras.getString(KEY_WEB_FUSION_ID)
                ?: throw NullPointerException("webFusionId is null")
            LogUtils2.logDebugLong(TAG, "updateModelInfo: $method,$extras")

            val carFusionData: CarFusionData? =
                carFusionDataUseCase.updateModelInfo(
                    deviceId.toInt(),
                    modelName,
                    webFusionId
                )
            // Example: a record holding carConnectData plus nfcCarKeyData skips oCarAutoBind,
            // while one holding carConnectData alone goes through it with its deviceId and the
            // given webFusionId.
            if (carFusionData != null && carFusionData.carConnectData != null &&
                carFusionData.carControlData == null &&
                carFusionData.bluetoothCarKeyData == null &&
                carFusionData.nfcCarKeyData == null &&
                carFusionData.privateNfcCarKeyData == null
            ) {
                LogUtils2.logDebugLong(
                    TAG,
                    "oCarAutoBind: ${carFusionData.deviceId},$webFusionId"
                )
                carFusionDataUseCase.oCarAutoBind(carFusionData.deviceId, webFusionId)
            }
            LogUtils2.logDebugLong(TAG, "updateModelInfo result:$carFusionData")
            createSuccessBundle().apply {
                LogUtils2.logDebugLong(TAG, "updateModelInfo success")
            }
        } catch (throwable: Throwable) {
            LogUtils2.logErrorWithThrowable(TAG, "updateModelInfo failed", throwable)
            createFailureBundle(throwable)
        }
    }

    /**
     * Maps the integer state to a ConnectionStatus: 0 gives NOT_CONNECTED, 1 gives CONNECTED, 2
     * gives CASTING_SCREEN and any other value gives UNKNOWN. A missing key reads as 0 through
     * Bundle.getInt, so it counts as NOT_CONNECTED.
     */
    internal suspend fun notifyConnectStateChange(method: String?, extras: Bundle?): Bundle {
        return try {
            LogUtils2.logDebugLong(TAG, "notifyConnectStateChange:$method,$extras")

            val vehicleId = extras?.getString("carId")
                ?: throw NullPointerException("keyId is null")

            val carFusionData = carFusionDataUseCase.getCarFusionDataByOCarId(vehicleId)
                ?: throw NullPointerException("not find fusion data")
            val connectState: Int = extras.getInt(KEY_CONNECT_STATE)
            val connectionStatus: ConnectionStatus = when (connectState) {
                DISCONNECTED -> ConnectionStatus.NOT_CONNECTED
                CONNECTED -> ConnectionStatus.CONNECTED
                CASTING_SCREEN -> ConnectionStatus.CASTING_SCREEN
                else -> ConnectionStatus.UNKNOWN
            }
            // Runs only after the carId lookup succeeded, so an unknown car reaches neither
            // OCarManager nor the stored status.
            OCarManager.bindOCarService(connectionStatus)

            carFusionDataUseCase.updateConnectionStatus(carFusionData.deviceId, connectionStatus)
            LogUtils2.logDebugLong(TAG, "notifyConnectStateChange:success")
            createSuccessBundle()
        } catch (throwable: Throwable) {
            LogUtils2.logErrorWithThrowable(TAG, "notifyConnectStateChange:failed", throwable)
            createFailureBundle(throwable)
        }
    }

    /**
     * Ignores the extras and clears the data kept under CarConnectFlag.
     */
    internal suspend fun notifyDataClear(method: String?, extras: Bundle?): Bundle {
        return try {
            LogUtils2.logDebugLong(TAG, "notifyDataClear:$method,$extras")
            carFusionDataUseCase.notifyDataClear(FusionFlag.CarConnectFlag)
            LogUtils2.logDebugLong(TAG, "notifyDataClear:success")
            createSuccessBundle()
        } catch (throwable: Throwable) {
            LogUtils2.logErrorWithThrowable(TAG, "notifyDataClear:failed", throwable)
            createFailureBundle(throwable)
        }
    }

    /**
     * carId must match a stored record. When the parser returns null, the update still runs with
     * an empty list.
     */
    internal suspend fun notifyOnlineAbilityChange(method: String?, extras: Bundle?): Bundle {
        return try {
            LogUtils2.logDebugLong(TAG, "notifyOnlineAbilityChange:$method,$extras")
            val carId = extras?.getString("carId")
                ?: throw NullPointerException("carId is null")
            val carFusionData = carFusionDataUseCase.getCarFusionDataByOCarId(carId)
                ?: throw NullPointerException("carFusionData is null")
            val abilityDatas = OCarManager.parseAbilityDatasOnline(extras, true)
                ?: mutableListOf()
            carFusionDataUseCase.updateOnlineAbilityChange(carFusionData.deviceId, abilityDatas)

            LogUtils2.logDebugLong(TAG, "notifyOnlineAbilityChange:success")
            createSuccessBundle()
        } catch (throwable: Throwable) {
            LogUtils2.logErrorWithThrowable(
                TAG,
                "notifyOnlineAbilityChange:failed",
                throwable
            )
            createFailureBundle(throwable)
        }
    }

    /**
     * Unlike the other handlers, the reply also carries a boolean "result" key, true together with
     * code 0 and false together with code -1. The record is deleted with allDataFlag.
     */
    internal suspend fun removeDevice(method: String?, extras: Bundle?): Bundle {
        return try {
            LogUtils2.logDebugLong(TAG, "removeDevice:$method,$extras")
            val deviceId = extras?.getString("deviceId")
                ?: throw NullPointerException("deviceId is null")
            val carFusionData = carFusionDataUseCase.getCarFusionData(deviceId.toInt())
                ?: throw NullPointerException("carFusionData is null")
            carFusionDataUseCase.delete(carFusionData.deviceId, allDataFlag, false)
            LogUtils2.logDebugLong(TAG, "removeDevice:success")
            Bundle().apply {
                putBoolean("result", true)
                putInt(CARLINK_RESULT_CODE, CARLINK_RESULT_CODE_SUCCESS)
            }
        } catch (throwable: Throwable) {
            LogUtils2.logErrorWithThrowable(TAG, "removeDevice:failed", throwable)
            Bundle().apply {
                putBoolean("result", false)
                putInt(CARLINK_RESULT_CODE, CARLINK_RESULT_CODE_FAIL)
            }
        }
    }

    /**
     * Both deviceId and carName are required, and deviceId must parse as an Int.
     */
    internal suspend fun setCarName(method: String?, extras: Bundle?): Bundle {
        return try {
            LogUtils2.logDebugLong(TAG, "setCarName:$method,$extras")
            val deviceId = extras?.getString("deviceId")
                ?: throw NullPointerException("deviceId is null")
            val carName = extras.getString("carName")
                ?: throw NullPointerException("car name is null")
            carFusionDataUseCase.setCarName(deviceId.toInt(), carName)
            LogUtils2.logDebugLong(TAG, "setCarName success")
            createSuccessBundle()
        } catch (throwable: Throwable) {
            LogUtils2.logErrorWithThrowable(TAG, "setCarName failed", throwable)
            createFailureBundle(throwable)
        }
    }

    /**
     * Throws only when extras is null; a missing abilityType reads as 0 through Bundle.getInt, and
     * companyId and model are forwarded even when null. When context is null, no activity is
     * started and success is still returned.
     */
    internal suspend fun enableCarAbility(method: String?, extras: Bundle?): Bundle {
        return try {
            LogUtils2.logDebugLong(TAG, "enableCarAbility: $method,$extras")
            val targetPlatform = extras?.getString("companyId")
            val model = extras?.getString(KEY_MODEL)
            val abilityType: Int = extras?.getInt(KEY_ABILITY_TYPE) ?: throw NullPointerException("abilityType is null")
            context?.let {
                CarActivityUtils.setFromOrigin(3, it)
                val intent = Intent()
                intent.putExtra("fusion_companyId", targetPlatform)
                intent.putExtra(KEY_ABILITY_TYPE, abilityType)
                intent.putExtra(KEY_MODEL, model)
                intent.setComponent(
                    ComponentName(
                        it,
                        CreateCarKeyActivity::class.java
                    )
                )
                // FLAG_ACTIVITY_NEW_TASK is needed to start an activity from a non-activity
                // context, and CLEAR_TASK clears any existing task before the activity starts.
                intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
                ComponentUtils.startActivitySafely(it, intent)
            }
            LogUtils2.logDebugLong(TAG, "enableCarAbility success")
            createSuccessBundle()
        } catch (throwable: Throwable) {
            LogUtils2.logErrorWithThrowable(TAG, "enableCarAbility failed", throwable)
            createFailureBundle(throwable)
        }
    }

    /**
     * Devices with a null carImage skip the grant and revoke step. The whole list, including those
     * devices, is serialised with JsonCacheManager under "deviceList".
     */
    internal suspend fun getDevices(method: String?, extras: Bundle?): Bundle {
        return try {
            LogUtils2.logDebugLong(TAG, "getDevices: $method,$extras")
            val unionDevices = carFusionDataUseCase.getDevices()
            val context = CarStatusUtils.applicationContext
            unionDevices.forEach {
                it.carImage?.let { carImage ->
                    Masker.grantUriPermission(context, carImage, "com.oplus.ocar")
                    revokeOCarUriPermission(context, carImage)
                }
            }

            Bundle().apply {
                putString(KEY_DEVICE_LIST, JsonCacheManager.toJson(unionDevices))
                LogUtils2.logDebugLong(
                    TAG,
                    "getDevices success:${getString(KEY_DEVICE_LIST)}"
                )
                putInt(CARLINK_RESULT_CODE, CARLINK_RESULT_CODE_SUCCESS)
            }
        } catch (throwable: Throwable) {
            LogUtils2.logErrorWithThrowable(TAG, "getDevices failed", throwable)
            createFailureBundle(throwable)
        }
    }

    /**
     * Only a result of 0 stores the version; any other value, including the -1 default for a
     * missing key, returns success without changes. The NullPointerException fires only when
     * extras is null, and a missing version is stored as -1.
     */
    internal suspend fun notifyPrivacyResult(method: String?, extras: Bundle?): Bundle {
        return try {
            val version: Int = extras?.getInt(KEY_PRIVACY_VERSION, -1)
                ?: throw NullPointerException("privacyVersion is null")
            val result: Int = extras.getInt(KEY_PRIVACY_RESULT, -1)

            if (result == 0) {
                // The multi-process preferences are initialised before the authorised version is
                // stored and before the accepted flag is read.
                MultiProcessSpManager.getInstance().init(CarStatusUtils.applicationContext)
                StatementManager.updateAuthorizedVersion(version)

                if (MultiProcessSpManager.getInstance().isStatementAcceptedDefault()) {
                    val context = this@OCarProvider.context
                        ?: CarStatusUtils.applicationContext
                    // This scope is separate from providerScope, so shutdown does not cancel it,
                    // and the handler returns before the action runs.
                    CoroutineScope(Dispatchers.Main).launch {
                        notifyPrivacyResultAction(context)
                    }
                }
            }

            LogUtils2.logDebugLong(TAG, "notifyPrivacyResult success")
            createSuccessBundle()
        } catch (throwable: Throwable) {
            LogUtils2.logDebugWithThrowable(TAG, "notifyPrivacyResult failure", throwable)
            createFailureBundle(throwable)
        }
    }

    /**
     * Example: when carId "X" has a record, its deviceId is used; when it has none, the "deviceId"
     * extra is parsed; when both are absent, -1 goes to the use case. A non-numeric deviceId
     * throws and returns a failure bundle.
     */
    internal suspend fun notifyOfflineAbilityChange(method: String?, extras: Bundle?): Bundle {
        return try {
            LogUtils2.logDebugLong(TAG, "notifyOfflineAbilityChange: $method, $extras")

            // Falls back to the "deviceId" extra when no car matches the given "carId".
            val deviceId = extras?.getString("carId")?.let {
                carFusionDataUseCase.getCarFusionDataByOCarId(it)?.deviceId
            } ?: extras?.getString("deviceId")?.toInt() ?: -1

            // Uses the same parser as notifyOnlineAbilityChange but with false as the second
            // argument, and null again becomes an empty list.
            val abilityDatas = OCarManager.parseAbilityDatasOnline(extras, false) ?: mutableListOf()
            carFusionDataUseCase.updateOfflineAbilityChange(deviceId, abilityDatas)

            LogUtils2.logDebugLong(TAG, "notifyOfflineAbilityChange success")
            createSuccessBundle()
        } catch (throwable: Throwable) {
            LogUtils2.logDebugWithThrowable(TAG, "notifyOfflineAbilityChange failure", throwable)
            createFailureBundle(throwable)
        }
    }

    /**
     * carId must match a stored record. The list from parseAbilityDatas goes to
     * updateAllAbilityChange, and a null list becomes an empty one.
     */
    internal suspend fun notifyAbilityChange(method: String?, extras: Bundle?): Bundle {
        return try {
            LogUtils2.logDebugLong(TAG, "notifyAbilityChange: $method, $extras")

            val carId = extras?.getString("carId")
                ?: throw NullPointerException("carId is null")
            val carFusionData = carFusionDataUseCase.getCarFusionDataByOCarId(carId)
                ?: throw NullPointerException("carFusionData is null")
            val abilityDatas = OCarManager.parseAbilityDatas(extras) ?: mutableListOf()
            carFusionDataUseCase.updateAllAbilityChange(carFusionData.deviceId, abilityDatas)

            LogUtils2.logDebugLong(TAG, "notifyAbilityChange success")
            createSuccessBundle()
        } catch (throwable: Throwable) {
            LogUtils2.logDebugWithThrowable(TAG, "notifyAbilityChange failure", throwable)
            createFailureBundle(throwable)
        }
    }

    /**
     * Has no try block and no "code" key; the reply holds only "version", which is currently 2.
     */
    internal suspend fun getFeatureVersion(method: String?, extras: Bundle?): Bundle {
        LogUtils2.logDebugLong(TAG, "getFeatureVersion:$FEATURE_VERSION")
        return Bundle().apply {
            putInt("version", FEATURE_VERSION)
        }
    }

    /**
     * Returns the record unchanged when it has no connect data or when navi handoff, car name and
     * model all match. Otherwise it stores a copy whose connect data takes the new aggregation,
     * the model as modelName and the given abilities. Example: same name, model and flag but
     * different abilities leaves the record unchanged.
     */
    private suspend fun updateOCarData(
        carFusionData: CarFusionData,
        commonAggregationData: CommonAggregationData,
        abilityDatas: List<AbilityData>
    ): CarFusionData {
        val aggregationData = carFusionData.carConnectData?.aggregationData ?: return carFusionData
        val isSame = aggregationData.isSupportNaviHandoff == commonAggregationData.isSupportNaviHandoff &&
                aggregationData.carName == commonAggregationData.carName &&
                aggregationData.model == commonAggregationData.model

        return if (isSame) {
            carFusionData
        } else {
            val carConnectData = carFusionData.carConnectData?.let {
                it.copy(
                    aggregationData = commonAggregationData,
                    modelName = commonAggregationData.model, allAbilities = abilityDatas
                )
            }
            // If updateDevice returns null, the unmodified input record is returned instead.
            carFusionDataUseCase.updateDevice(
                carFusionData.copyWith(
                    carConnectData =
                    carConnectData
                )
            ) ?: carFusionData
        }
    }

    /**
     * Starts the revoke on providerScope and returns at once. The fully qualified call targets the
     * package-level function rather than this member, so the method does not call itself.
     * providerScope must already be set by onCreate.
     */
    private suspend fun revokeOCarUriPermission(context: Context, carImage: String) {
        providerScope.launch {
            com.heytap.opluscarlink.ocar.revokeOCarUriPermission(context, carImage)
        }
    }

    companion object {

        private const val TAG = "OCarProvider"

        /**
         * Key of the integer status that every reply except getFeatureVersion's carries.
         */
        const val CARLINK_RESULT_CODE = "code"

        const val CARLINK_RESULT_CODE_FAIL = -1

        private const val CARLINK_RESULT_CODE_SUCCESS = 0

        private const val CARLINK_RESULT_MSG = "message"

        /**
         * 连接状态-未连接
         */
        private const val DISCONNECTED = 0

        /**
         * 连接状态-已连接
         */
        private const val CONNECTED = 1
        /**
         * Connection state 2, mapped to ConnectionStatus.CASTING_SCREEN.
         */
        private const val CASTING_SCREEN = 2

        private const val KEY_DEVICE_LIST = "deviceList"

        private const val KEY_MODEL = "model"

        private const val KEY_ABILITY_TYPE = "abilityType"

        private const val KEY_IS_SUPPORT_NAVI_HAND_OFF = "isSupportNaviHandoff"

        private const val KEY_CAR_IMAGE = "carImage"

        private const val KEY_CONNECT_STATE = "connectState"

        private const val KEY_PRIVACY_VERSION = "privacyVersion"

        private const val KEY_PRIVACY_RESULT = "privacyResult"

        private const val KEY_ABILITY_DATA = "abilityDatas"

        /**
         * Returned by getFeatureVersion under "version".
         */
        private const val FEATURE_VERSION = 2

        private const val KEY_WEB_FUSION_ID = "webFusionId"

        const val ACTION_OCAR_SERVICE = "com.oplus.ocar.ability.service.startservice"

        /**
         * Both builders put only the code key; handlers add any payload themselves, as addDevice
         * does with deviceId.
         */
        private fun createSuccessBundle(): Bundle {
            return Bundle().apply { putInt(CARLINK_RESULT_CODE, CARLINK_RESULT_CODE_SUCCESS) }
        }

        private fun createFailureBundle(throwable: Throwable): Bundle {
            return Bundle().apply { putInt(CARLINK_RESULT_CODE, CARLINK_RESULT_CODE_FAIL) }
        }
    }

    /**
     * Set in onCreate; touching it earlier throws UninitializedPropertyAccessException.
     */
    private lateinit var providerScope: CoroutineScope

    override fun onCreate(): Boolean {
        super.onCreate()
        // With SupervisorJob, a failing revoke job does not cancel its siblings or the scope.
        providerScope = CoroutineScope(SupervisorJob() + Dispatchers.Main)
        return true
    }

    override fun shutdown() {
        super.shutdown()
        // Cancels any revoke jobs still pending on providerScope.
        providerScope.cancel()
    }

    /**
     * Subclassing TypeToken keeps the List<AbilityData> element type available at runtime, so Gson
     * builds AbilityData objects rather than generic maps.
     */
    object AbilityDataListTypeToken :
        TypeToken<List<AbilityData>>()

}
