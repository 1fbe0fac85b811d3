/*
 * Keeps merged per-car records (CarFusionData) that join up to five sources for one car: OCar
 * connection, car control, Bluetooth key, NFC key and private NFC key, each in its own slot picked
 * by a FusionFlag. Every write goes through insertOrCreateCarFusionData, which stores the record,
 * reads it back and mirrors it into DeviceCenterManager, and every removal goes through
 * deleteCarFusionData. Most operations run inside withTransaction, which serializes them on
 * secondaryMutex, while the store calls hold dataMutex inside it. init must run first: it assigns
 * context, database and welvoFenManager, then reconciles stored records against the account's cars
 * and keys. Each change reaches callbacks and listeners on a new IO coroutine.
 */
package com.heytap.opluscarlink.carcontrol.fusion

import renvanix.copyWith
import androidx.core.util.buildCardKey
import android.content.Context
import android.content.IntentFilter
import app.CarStatusUtils
import app.carlink.WelvoFenManager
import database.CarAlertDatabase
import domain.mapper.CarInfoDbMapper
import com.heytap.opluscarlink.R
import com.heytap.opluscarlink.carcontrol.devicecenter.DeviceCenterManager
import com.heytap.opluscarlink.carcontrol.export.CarStateManager
import com.heytap.opluscarlink.carcontrol.viewmodel.CarInfoUseCase
import com.heytap.opluscarlink.commonlayer.database.CarLinkDatabase
import com.heytap.opluscarlink.commonlayer.port.fusion.FusionCarPort
import com.heytap.opluscarlink.commonlayer.utils.md5Encoder
import com.oplus.carlink.data.account.AccountManager
import com.oplus.carlink.data.companyinfo.CompanyInfoManager
import com.oplus.carlink.data.rke.DigitalKeyFrameworkManager
import com.oplus.carlink.domain.entity.control.CarInfo
import com.oplus.carlink.domain.entity.fusion.AbilityData
import com.oplus.carlink.domain.entity.fusion.BrandInfo
import com.oplus.carlink.domain.entity.fusion.CarConnectAggregationData
import com.oplus.carlink.domain.entity.fusion.CarFusionData
import com.oplus.carlink.domain.entity.fusion.CommonAggregationData
import com.oplus.carlink.domain.entity.fusion.Company
import com.oplus.carlink.domain.entity.fusion.ConnectOCarResult
import com.oplus.carlink.domain.entity.fusion.ConnectionStatus
import com.oplus.carlink.domain.entity.fusion.FlagValue
import com.oplus.carlink.domain.entity.fusion.Flags
import com.oplus.carlink.domain.entity.fusion.FusionFlag
import com.oplus.carlink.domain.entity.fusion.UnionDevice
import com.oplus.carlink.domain.entity.fusion.addFlag
import com.oplus.carlink.domain.entity.fusion.containsFlag
import com.oplus.carlink.domain.entity.fusion.hasFlag
import com.oplus.carlink.domain.exception.AccountException
import com.oplus.carlink.domain.utils.AppUpgradeUtil
import com.oplus.carlink.domain.utils.LogUtils2
import com.oplus.carlink.domain.utils.SpUtils
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.DelicateCoroutinesApi
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeout
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.atomic.AtomicBoolean
import kotlin.time.TimeSource
import com.heytap.opluscarlink.carcontrol.fusion.callAction as callActionByProvider

@OptIn(DelicateCoroutinesApi::class)
object CarFusionDataManager : FusionCarPort {
    private const val TAG = "CarFusionDataManager"

    /** The object itself, for the callers that reach it as an instance. */
    @JvmStatic
    val instance: CarFusionDataManager
        get() = this

    /**
     * Assigned in the once-only part of init; any read before that throws
     * UninitializedPropertyAccessException.
     */
    lateinit var database: CarAlertDatabase

    /**
     * Source of Bluetooth keys through allKeys. Assigned in init before any reconciliation runs,
     * so autoBind and autoHandleBluetoothKeys must not be reached earlier.
     */
    lateinit var welvoFenManager: WelvoFenManager

    /**
     * Set in init from the caller's context, not the application context. deleteRealData uses it
     * to load toast strings.
     */
    lateinit var context: Context

    internal val lock = Any()

    /**
     * Each lazy delegate builds its value on first access, so the first caller pays the creation
     * cost and later callers share one instance.
     */
    internal val carInfoDbUseCase by lazy(CarInfoDbUseCaseProvider)

    internal val carConnectionHelper by lazy(CarConnectionHelperFactory)

    /**
     * Cache-backed store of all CarFusionData rows; every read and write in this object goes
     * through it.
     */
    internal val cacheCarFusionDataRepository by lazy(CacheCarFusionDataRepositoryFactory)

    private val carFusionDataDbRepository by lazy(CarFusionDataDbRepositoryFactory)

    /** 车辆状态监听列表 */
    val carFusionDataListeners = CopyOnWriteArrayList<CarFusionDataListener>()

    /** 车辆状态回调列表 */
    val carFusionDataChangeCallbacks =
        CopyOnWriteArrayList<(carFusionData: CarFusionData) -> Unit>()

    /** Called with each record after it is deleted. */
    val deletedListeners = CopyOnWriteArrayList<(carFusionData: CarFusionData) -> Unit>()

    /**
     * Flips to true once in init and never back, so the setup block runs at most once per process
     * even if init is called again.
     */
    val initialized = AtomicBoolean(false)

    /**
     * Guards the pair of repository write and DeviceCenterManager update. It is taken inside
     * withTransaction blocks, never around them, so taking secondaryMutex while holding this one
     * would break the lock order.
     */
    val dataMutex = Mutex()

    /**
     * Held by withTransaction for a whole read-modify-write. Mutex is not reentrant, so a
     * withTransaction block must never call another method that itself uses withTransaction, or it
     * suspends forever.
     */
    val secondaryMutex = Mutex()

    /**
     * Functional interface, so a Kotlin lambda can be registered in carFusionDataListeners
     * directly.
     */
    fun interface CarFusionDataListener {
        fun onCarFusionDataChanged(carFusionData: CarFusionData)
    }

    /**
     * Binds one car from its source into the fusion store, looking it up by companyId and carId.
     * Only the first branch whose flag is set runs, in the order Bluetooth, car control, NFC,
     * private NFC, so a flag holding several values binds through one source only. Returns null
     * when no source entry matches, or when more than one matches, since singleOrNull yields null
     * for duplicates.
     */
    internal suspend fun autoBind(
        flag: FlagValue<FusionFlag>,
        companyId: String,
        carId: String
    ): CarFusionData? {
        LogUtils2.logDebug(TAG, "autoBind:$flag,$companyId,$carId")
        return when {
            flag.hasFlag(FusionFlag.BluetoothCarKeyFlag) -> {
                // The raw ssoId is what gets stored on the record; only the key comparison uses
                // its MD5.
                val ssoId = getSsoId()
                val md5SsoId = ssoId.md5Encoder()
                // A Bluetooth key belongs to this account when its stored ssoid equals the MD5 of the
                // ssoId, ignoring case.
                val welvoFen = welvoFenManager.allKeys.singleOrNull {
                    it.companyId == companyId && it.carId == carId &&
                            md5SsoId.equals(it.ssoid, ignoreCase = true)
                } ?: return null
                // Bluetooth keys carry the picture in their bundle under image_url; a missing name
                // or picture becomes an empty string rather than null.
                val title = welvoFen.carName ?: ""
                val image = welvoFen.bundle.getString("image_url") ?: ""
                val aggregationData = CommonAggregationData(
                    welvoFen.companyId,
                    welvoFen.carId,
                    welvoFen.bundle.getString("car_model") ?: "",
                    welvoFen.carName
                )
                autoBind(ssoId, flag, aggregationData, title, image, null)
            }

            flag.hasFlag(FusionFlag.CarControlFlag) -> {
                val ssoId = getSsoId()
                // Car control entries match only when their stored ssoid equals the current ssoId
                // exactly, so entries from another account or with no ssoid are not bound.
                val carInfo = carInfoDbUseCase.getCarInfoList().singleOrNull {
                    it.companyId == companyId && it.carId == carId && it.ssoid == ssoId
                } ?: return null
                autoBind(
                    carInfo.ssoid,
                    flag,
                    CommonAggregationData(carInfo.companyId, carInfo.carId, carInfo.typeCode, carInfo.name),
                    carInfo.name,
                    carInfo.image,
                    null
                )
            }

            // NFC keys are matched on company and car only, with no account check, and get an
            // empty title and image.
            flag.hasFlag(FusionFlag.NfcCarKeyFlag) -> {
                val aggregationData = getDigitalKeys().singleOrNull {
                    it.companyId == companyId && it.carId == carId
                } ?: return null
                autoBind(getSsoId(), flag, aggregationData, "", "", null)
            }

            flag.hasFlag(FusionFlag.PrivateNfcCarKeyFlag) -> {
                val privateKey = AggregationCompanyManager.cacheRepository
                    .fetchNfcPrivateCarKeys().singleOrNull {
                        // Private keys are matched on appId as the company and on
                        // key.buildCardKey() as the car id.
                        it.appId == companyId && it.buildCardKey() == carId
                    } ?: return null
                val ssoId = getSsoId()
                // The private key supplies appId as company, buildCardKey() as car id, carMode as
                // model and keyName as both data name and record title.
                autoBind(
                    ssoId,
                    flag,
                    CommonAggregationData(
                        privateKey.appId,
                        privateKey.buildCardKey(),
                        privateKey.carMode,
                        privateKey.keyName
                    ),
                    privateKey.keyName,
                    privateKey.cardThumbUrl,
                    null
                )
            }

            else -> null
        }
    }

    /**
     * For a car control record that is also an RKE car, moves the NFC key record for the same
     * carId onto this record. It stops early when the car is not RKE, when no other record (or
     * more than one) holds an NFC key for that car, or when this record is no longer stored.
     */
    internal suspend fun autoBindRkeCarControl(carFusionData: CarFusionData) {
        LogUtils2.logDebug(TAG, "autoBindRkeCarControl state")
        val carControlData = carFusionData.carControlData ?: return
        val rkeCarInfo = carInfoDbUseCase.getCarInfoList().singleOrNull {
            it.carId == carControlData.carId && it.companyId == carControlData.companyId && it.isRke
        }
        if (rkeCarInfo == null) {
            LogUtils2.logDebug(TAG, "autoBindRkeCarControl end")
            return
        }
        val nfcCarFusionData = getBindCarFusionDataList(carFusionData.deviceId, FusionFlag.NfcCarKeyFlag)
            .singleOrNull { it.nfcCarKeyData?.carId == carControlData.carId }
        if (nfcCarFusionData == null) {
            LogUtils2.logDebug(TAG, "autoBindRkeCarControl end")
            return
        }
        // Re-reads the record, because the passed copy may be older than what is now stored.
        val nowDevice = getCarFusionData(carFusionData.deviceId)
        if (nowDevice == null) {
            LogUtils2.logDebug(TAG, "autoBindRkeCarControl end")
            return
        }
        // Example: the record holds control data for car A but an NFC key for car B. The B key is
        // first split off by unbind, so handBind below can put the A key in that slot.
        if (nowDevice.nfcCarKeyData != null && nowDevice.nfcCarKeyData?.carId != nowDevice.carControlData?.carId) {
            unbind(nowDevice.deviceId, FusionFlag.NfcCarKeyFlag)
        }
        // Pulls only the NFC slot from the other record into this one; the other record is deleted
        // if that leaves it empty.
        handBind(nowDevice.deviceId, nfcCarFusionData.deviceId, FusionFlag.NfcCarKeyFlag)
        LogUtils2.logDebug(TAG, "autoBindRkeCarControl end")
    }

    /**
     * Reconciles Bluetooth-key records with the key source for the current account. Keys with
     * openCardStatus 0 whose ssoid matches the ssoId's MD5 and that have no record are bound, and
     * records whose key is gone lose their Bluetooth slot. Any failure is logged and the rest of
     * the pass is skipped.
     */
    internal suspend fun autoHandleBluetoothKeys() {
        runCatching {
            val ssoId = getSsoId()
            val md5SsoId = ssoId.md5Encoder()
            LogUtils2.logDebug(TAG, "ssoId = $ssoId $md5SsoId")
            // Records are compared with the raw ssoId while keys are compared with its MD5,
            // because the two stores hold the account in those two forms.
            val carFusionDataList = getAllCarFusionDataList().filter {
                it.bluetoothCarKeyData != null && ssoId == it.ssoId
            }
            val allBluetoothKeys = welvoFenManager.allKeys
            LogUtils2.logDebug(
                TAG,
                "all bluetoothKeys : ${allBluetoothKeys.map { "${it.carId}-${it.ssoid}-${it.openCardStatus}" }}"
            )
            val bluetoothKeys = allBluetoothKeys.filter {
                it.openCardStatus == 0 && md5SsoId.equals(it.ssoid, ignoreCase = true)
            }
            LogUtils2.logDebug(
                TAG,
                "autoHandleBluetoothKeys -> bluetoothKeys: ${bluetoothKeys.map { "${it.carId} ${it.ssoid} ${it.openCardStatus}" }}" +
                        ", carFusionDataList: ${carFusionDataList.map { it.bluetoothCarKeyData?.carId }}"
            )
            // Example: keys for cars 1 and 2, records for cars 2 and 3. Car 1 is bound here and
            // car 3 loses its slot below, while car 2 is left alone.
            bluetoothKeys.filter { key ->
                carFusionDataList.none { it.bluetoothCarKeyData?.carId == key.carId }
            }.forEach { key ->
                autoBind(
                    ssoId,
                    FusionFlag.BluetoothCarKeyFlag,
                    CommonAggregationData(
                        key.companyId,
                        key.carId,
                        key.bundle.getString("car_model") ?: "",
                        key.carName
                    ),
                    key.carName ?: "",
                    "",
                    null
                )
            }
            carFusionDataList.filter { carFusionData ->
                bluetoothKeys.none { it.carId == carFusionData.bluetoothCarKeyData?.carId }
            }.forEach {
                // Passes isDeleteRealData = false, so only the local slot is cleared and no unbind
                // reaches the car service.
                delete(it.deviceId, FusionFlag.BluetoothCarKeyFlag, false)
            }
        }.onFailure {
            LogUtils2.logError(TAG, "autoHandleBluetoothKeys error", it)
        }
    }

    /**
     * Reconciles car control records with the stored car info list for the current account, the
     * same way as for Bluetooth keys. First it fills in an empty ssoid on car info rows, so rows
     * saved before login now count for this account.
     */
    internal suspend fun autoHandleCarControl() {
        runCatching {
            val ssoId = getSsoId()
            checkShouldUpdateSsoidToDb(ssoId)
            val allCarInfoList = carInfoDbUseCase.getCarInfoList()
            LogUtils2.logDebug(TAG, "getCarInfoList ${allCarInfoList.map { "${it.carId}--${it.ssoid}" }}")
            // Filtering after the ssoid back-fill means rows that just got the current ssoId are
            // bound in this same pass.
            val carInfoList = allCarInfoList.filter { it.ssoid == ssoId }
            val carFusionDataList = getAllCarFusionDataList().filter {
                it.carControlData != null && it.ssoId == ssoId
            }
            LogUtils2.logDebug(
                TAG,
                "autoHandleCarControl -> $ssoId carInfoList: ${carInfoList.map { it.carId }}" +
                        ", carFusionDataList: ${carFusionDataList.map { it.carControlData?.carId }}"
            )
            carInfoList.filter { carInfo ->
                carFusionDataList.none { it.carControlData?.carId == carInfo.carId }
            }.forEach {
                autoBind(
                    it.ssoid,
                    FusionFlag.CarControlFlag,
                    CommonAggregationData(it.companyId, it.carId, it.typeCode, it.name),
                    it.name,
                    it.image,
                    null
                )
            }
            carFusionDataList.filter { carFusionData ->
                carInfoList.none { it.carId == carFusionData.carControlData?.carId }
            }.forEach {
                delete(it.deviceId, FusionFlag.CarControlFlag, false)
            }
        }.onFailure {
            // The exception itself is not logged here, only the message.
            LogUtils2.logError(TAG, "autoHandleCarControl")
        }
    }

    /**
     * Reconciles NFC key records with getDigitalKeys on the IO dispatcher. Errors are not logged
     * but come back as a failed Result; init ignores that Result, so a failure does not stop the
     * steps after it.
     */
    internal suspend fun autoHandleNfcKeys(): Result<Unit> = withContext(Dispatchers.IO) {
        runCatching {
            val ssoId = getSsoId()
            val digitalKeys = getDigitalKeys()
            val carFusionDataList = getAllCarFusionDataList().filter {
                it.nfcCarKeyData != null && it.ssoId == ssoId
            }
            digitalKeys.filter { key ->
                carFusionDataList.none { it.nfcCarKeyData?.carId == key.carId }
            }.forEach {
                // Empty title and image: a new NFC-only record gets its name and picture only
                // through later updates.
                autoBind(ssoId, FusionFlag.NfcCarKeyFlag, it, "", "", null)
            }
            carFusionDataList.filter { carFusionData ->
                digitalKeys.none { it.carId == carFusionData.nfcCarKeyData?.carId }
            }.forEach {
                delete(it.deviceId, FusionFlag.NfcCarKeyFlag, false)
            }
        }
    }

    /**
     * Same reconciliation for private NFC keys, with the car id taken from
     * NfcPrivateCarKey.buildCardKey.
     */
    private suspend fun autoHandleNfcPrivates(): Result<Unit> = withContext(Dispatchers.IO) {
        runCatching {
            val ssoId = getSsoId()
            val privateKeys = AggregationCompanyManager.cacheRepository.fetchNfcPrivateCarKeys()
            val carFusionDataList = getAllCarFusionDataList().filter {
                it.privateNfcCarKeyData != null && it.ssoId == ssoId
            }
            privateKeys.filter { key ->
                carFusionDataList.none { it.privateNfcCarKeyData?.carId == key.buildCardKey() }
            }.forEach { key ->
                autoBind(
                    ssoId,
                    FusionFlag.PrivateNfcCarKeyFlag,
                    CommonAggregationData(
                        key.appId,
                        key.buildCardKey(),
                        key.carMode,
                        key.keyName
                    ),
                    key.keyName,
                    key.cardThumbUrl,
                    null
                )
            }
            carFusionDataList.filter { carFusionData ->
                privateKeys.none { it.buildCardKey() == carFusionData.privateNfcCarKeyData?.carId }
            }.forEach {
                // Only the private NFC slot is cleared; the record remains while any other slot
                // holds data.
                delete(it.deviceId, FusionFlag.PrivateNfcCarKeyFlag, false)
            }
        }
    }

    /**
     * Blanks the stored car image of every record that has private NFC key data, once per install.
     * A boolean in SharedPreferences marks completion; it is written only at the end, so an
     * exception part-way leaves it unset and the whole pass runs again on the next init.
     */
    private suspend fun clearDirtyCarImage(context: Context) {
        if (SpUtils.getBoolean(context, "sp_common_name", "clear_dirty_car_image")) return
        val privateKeyList =
            getAllCarFusionDataList().filter { it.privateNfcCarKeyData != null }
        privateKeyList.forEach { carFusionData ->
            withTransaction {
                // Each record is re-read inside its own transaction, so a change made since the
                // list was read is kept and only the image is cleared.
                val current = cacheCarFusionDataRepository.getCarFusionDataById(carFusionData.deviceId)
                    ?: return@withTransaction
                current.setCarImage("")
                insertOrCreateCarFusionData(current)
            }
        }
        if (privateKeyList.isNotEmpty()) {
            // Re-announces every record with car control data, and only when at least one image
            // was cleared.
            migrated(FusionFlag.CarControlFlag)
        }
        SpUtils.putBoolean(context, true, "sp_common_name", "clear_dirty_car_image")
    }

    /**
     * Removes the record from the cache and from DeviceCenterManager together under dataMutex, so
     * the two stay in step. deletedListeners run afterwards, outside the lock, on this coroutine.
     */
    internal suspend fun deleteCarFusionData(carFusionData: CarFusionData) {
        LogUtils2.logDebug(TAG, "deleteCarFusionData:${carFusionData.deviceId}")
        dataMutex.withLock {
            cacheCarFusionDataRepository.deleteCarFusionData(carFusionData)
            LogUtils2.logDebug(TAG, "removeDevice:${carFusionData.deviceId}")
            DeviceCenterManager.instance.removeDevice(carFusionData)
        }
        LogUtils2.logDebug(TAG, "deleted carFusionData:${carFusionData.deviceId}")
        deletedListeners.forEach { it.invoke(carFusionData) }
    }

    /**
     * Removes the car from the external services named by the flag. An OCar removal error is
     * logged and ignored; the result reflects only the car control unbind: false if unbindCar
     * fails or throws, true otherwise, including when no car control part is involved.
     */
    internal suspend fun deleteRealData(
        flag: FlagValue<FusionFlag>,
        carFusionData: CarFusionData
    ): Boolean {
        runCatching {
            if (flag.containsFlag(FusionFlag.CarConnectFlag) && carFusionData.carConnectData != null) {
                OCarManager.removeDevice(carFusionData)
            }
        }.onFailure {
            LogUtils2.logError(TAG, "deleteRealData removeDevice", it)
        }
        return runCatching {
            var isSuccess = true
            if (flag.containsFlag(FusionFlag.CarControlFlag) && carFusionData.carControlData != null) {
                // The non-null check just above makes this safe to unwrap for the value read here.
                val carId = carFusionData.carControlData?.carId!!
                if (!CarStateManager.instance.unbindCar(carId)) {
                    CarStatusUtils.showToast(context.getString(R.string.removal_failed_please_try_again_later))
                    isSuccess = false
                } else {
                    CarStatusUtils.showToast(context.getString(R.string.removed, carFusionData.carName))
                }
            }
            isSuccess
        }.onFailure {
            LogUtils2.logError(TAG, "deleteRealData unbindCar", it)
        }.getOrDefault(false)
    }

    /**
     * Finds the first stored record whose slots named by flag hold this company and car. An empty
     * ssoId matches records of any account. With a null aggregationData, only slots that are null
     * themselves compare equal. Runs no lock of its own and is meant to be called inside a
     * transaction.
     */
    internal suspend fun getCarFusionData(
        flag: FlagValue<FusionFlag>,
        ssoId: String,
        aggregationData: CommonAggregationData?
    ): CarFusionData? {
        return cacheCarFusionDataRepository.getCarFusionDataFilter { carFusionData ->
            (ssoId.isEmpty() || carFusionData.ssoId == ssoId) &&
                    carFusionData.filterByFlags(flag) { data, _ ->
                        data?.companyId == aggregationData?.companyId && data?.carId == aggregationData?.carId
                    }.hasFlag(flag)
        }.firstOrNull()
    }

    /**
     * True when all five slots are null. Callers delete such a record instead of saving it.
     */
    internal fun CarFusionData.isEmptyCarData(): Boolean {
        return carControlData == null && carConnectData == null && bluetoothCarKeyData == null &&
                nfcCarKeyData == null && privateNfcCarKeyData == null
    }

    /**
     * Replaces each slot named by fusionFlag with aggregationData and leaves the other slots as
     * they are. With null aggregationData the named slots are cleared, which is how delete, unbind
     * and handBind strip data. Example: a record with control and NFC data merged with
     * CarControlFlag and null keeps only its NFC slot.
     */
    internal fun mergeCarFusionData(
        carFusionData: CarFusionData,
        fusionFlag: FlagValue<FusionFlag>,
        aggregationData: CommonAggregationData?,
        connectInfos: List<AbilityData>?
    ): CarFusionData {
        //按照flag合并数据
        val carControlData = if (fusionFlag.containsFlag(FusionFlag.CarControlFlag)) {
            aggregationData
        } else {
            carFusionData.carControlData
        }
        val carConnectData = if (fusionFlag.containsFlag(FusionFlag.CarConnectFlag)) {
            if (aggregationData != null) {
                // The connect slot wraps the aggregation data together with connectInfos; any
                // previous ability lists in that slot are not carried over.
                CarConnectAggregationData(aggregationData, connectInfos)
            } else {
                null
            }
        } else {
            carFusionData.carConnectData
        }
        val nfcCarKeyData = if (fusionFlag.containsFlag(FusionFlag.NfcCarKeyFlag)) {
            aggregationData
        } else {
            carFusionData.nfcCarKeyData
        }
        return carFusionData.copyWith(
            carConnectData = carConnectData,
            carControlData = carControlData,
            bluetoothCarKeyData = if (fusionFlag.containsFlag(FusionFlag.BluetoothCarKeyFlag)) {
                aggregationData
            } else {
                carFusionData.bluetoothCarKeyData
            },
            nfcCarKeyData = nfcCarKeyData,
            privateNfcCarKeyData = if (fusionFlag.containsFlag(FusionFlag.PrivateNfcCarKeyFlag)) {
                aggregationData
            } else {
                carFusionData.privateNfcCarKeyData
            },
        )
    }

    /**
     * Copies the fusion record's name back to the matching car info row (same car, company and
     * account) and saves or uploads it. Does nothing for records without car control data or
     * without a matching row.
     */
    internal suspend fun updateCarInfo(carFusionData: CarFusionData) {
        val carControlData = carFusionData.carControlData ?: return
        val carInfo = carInfoDbUseCase.getCarInfoList().firstOrNull {
            carControlData.carId == it.carId &&
                    carFusionData.ssoId == it.ssoid &&
                    carControlData.companyId == it.companyId
        } ?: return
        LogUtils2.logDebug(
            TAG,
            "updateCarInfo ${carInfo.carId} ${carFusionData.carName}"
        )
        carInfo.name = carFusionData.carName
        carInfoDbUseCase.saveOrUploadCarInfoList(arrayListOf(carInfo))
    }

    /**
     * Builds a new record under the given deviceId carrying only the slots named by flag; all
     * others are null. Name, image, offline abilities, account and createTime are copied
     * unchanged.
     */
    internal fun copyWithDeviceId(
        carFusionData: CarFusionData,
        deviceId: Int,
        flag: FlagValue<FusionFlag>
    ): CarFusionData {
        return CarFusionData(
            deviceId = deviceId,
            ssoId = carFusionData.ssoId,
            carName = carFusionData.carName,
            carImage = carFusionData.getCarImage(),
            offlineAbilities = carFusionData.offlineAbilities,
            carConnectData = if (flag.containsFlag(FusionFlag.CarConnectFlag)) {
                carFusionData.carConnectData
            } else {
                null
            },
            carControlData = if (flag.containsFlag(FusionFlag.CarControlFlag)) {
                carFusionData.carControlData
            } else {
                null
            },
            bluetoothCarKeyData = if (flag.containsFlag(FusionFlag.BluetoothCarKeyFlag)) {
                carFusionData.bluetoothCarKeyData
            } else {
                null
            },
            nfcCarKeyData = if (flag.containsFlag(FusionFlag.NfcCarKeyFlag)) {
                carFusionData.nfcCarKeyData
            } else {
                null
            },
            privateNfcCarKeyData = if (flag.containsFlag(FusionFlag.PrivateNfcCarKeyFlag)) {
                carFusionData.privateNfcCarKeyData
            } else {
                null
            },
            createTime = carFusionData.createTime
        )
    }

    /**
     * Clears the flagged slots of a record already in hand, deleting it when nothing remains. Here
     * notifying is off by default, unlike the deviceId overload below, which always notifies. The
     * result of deleteRealData is not used, so the local slots are cleared even if the external
     * removal failed.
     */
    internal suspend fun delete(
        carFusionData: CarFusionData,
        flag: FlagValue<FusionFlag>,
        isDeleteRealData: Boolean = false,
        isNotify: Boolean = false
    ) {
        withTransaction {
            if (isDeleteRealData) {
                deleteRealData(flag, carFusionData)
            }
            val remainingData = mergeCarFusionData(carFusionData, flag, null, null)
            if (remainingData.isEmptyCarData()) {
                deleteCarFusionData(remainingData)
            } else {
                insertOrCreateCarFusionData(remainingData)
            }
            if (isNotify) {
                // Announces the trimmed record even when it was just deleted, so listeners get a
                // record with every slot null in that case.
                notifyCarFusionDataChange(remainingData)
            }
        }
    }

    /**
     * 按flag筛选出满足条件的数据类型
     */
    internal fun CarFusionData.filterByFlags(
        flag: FlagValue<FusionFlag>,
        predicate: (CommonAggregationData?, FusionFlag) -> Boolean
    ): Flags<FusionFlag> {
        // Returns the subset of flag whose slot passes predicate. Example: flag = control or NFC,
        // with matching control data but non-matching NFC data, gives just the control flag. The
        // connect slot is tested through its aggregationData, so a null connect slot passes a null
        // to predicate.
        var filteredFlag = Flags<FusionFlag>(0)
        if (flag.containsFlag(FusionFlag.CarConnectFlag) &&
            predicate(carConnectData?.aggregationData, FusionFlag.CarConnectFlag)
        ) {
            filteredFlag = filteredFlag.addFlag(FusionFlag.CarConnectFlag)
        }
        if (flag.containsFlag(FusionFlag.CarControlFlag) && predicate(carControlData, FusionFlag.CarControlFlag)) {
            filteredFlag = filteredFlag.addFlag(FusionFlag.CarControlFlag)
        }
        if (flag.containsFlag(FusionFlag.BluetoothCarKeyFlag) &&
            predicate(bluetoothCarKeyData, FusionFlag.BluetoothCarKeyFlag)
        ) {
            filteredFlag = filteredFlag.addFlag(FusionFlag.BluetoothCarKeyFlag)
        }
        if (flag.containsFlag(FusionFlag.NfcCarKeyFlag) && predicate(nfcCarKeyData, FusionFlag.NfcCarKeyFlag)) {
            filteredFlag = filteredFlag.addFlag(FusionFlag.NfcCarKeyFlag)
        }
        return if (flag.containsFlag(FusionFlag.PrivateNfcCarKeyFlag) &&
            predicate(privateNfcCarKeyData, FusionFlag.PrivateNfcCarKeyFlag)
        ) {
            filteredFlag.addFlag(FusionFlag.PrivateNfcCarKeyFlag)
        } else {
            filteredFlag
        }
    }

    /**
     * 通知车辆状态
     */
    internal fun notifyCarFusionDataChange(carFusionData: CarFusionData): Job {
        // Each call launches an independent IO coroutine, so listeners run after the caller
        // returns, outside any lock, and two quick notifications may reach them in either order.
        // Callers get the Job if they need to wait.
        return CoroutineScope(Dispatchers.IO).launch {
            carFusionDataChangeCallbacks.forEach {
                it.invoke(carFusionData)
            }
            carFusionDataListeners.forEach {
                it.onCarFusionDataChanged(carFusionData)
            }
        }
    }

    /**
     * Looks the record up and saves it in separate steps rather than in one transaction, so a
     * write made between the two can be overwritten.
     */
    override suspend fun updateOfflineAbilityChange(deviceId: Int, abilities: List<AbilityData>) {
        val carFusionData = getCarFusionData(deviceId)
        if (carFusionData == null) {
            LogUtils2.logDebug(TAG, "updateOfflineAbilityChange carFusionData is null")
            return
        }
        val newCarFusionData = insertOrCreateCarFusionData(carFusionData.copyWith(offlineAbilities = abilities))
        LogUtils2.logDebug(TAG, "updateOfflineAbilityChange $newCarFusionData")
        notifyCarFusionDataChange(newCarFusionData)
    }

    /**
     * Clears the flagged slots of the stored record, optionally first removing the car from
     * external services, deletes the record when nothing is left and always notifies. A missing
     * deviceId does nothing.
     */
    override suspend fun delete(deviceId: Int, flag: FlagValue<FusionFlag>, isDeleteRealData: Boolean) {
        withTransaction {
            val carFusionData = cacheCarFusionDataRepository.getCarFusionDataById(deviceId)
                ?: return@withTransaction
            if (isDeleteRealData) {
                deleteRealData(flag, carFusionData)
            }
            val remainingData = mergeCarFusionData(carFusionData, flag, null, null)
            if (remainingData.isEmptyCarData()) {
                deleteCarFusionData(remainingData)
            } else {
                insertOrCreateCarFusionData(remainingData)
            }
            notifyCarFusionDataChange(remainingData)
        }
    }

    /**
     * Returns the first record whose slot for this flag holds the given company and car, for any
     * account.
     */
    override suspend fun getCarFusionDataByCompanyIdAndCarId(
        flag: FusionFlag,
        companyId: String,
        carId: String
    ): CarFusionData? {
        return withTransaction {
            cacheCarFusionDataRepository.getCarFusionDataFilter { carFusionData ->
                carFusionData.filterByFlags(flag) { data, _ ->
                    data?.companyId == companyId && data?.carId == carId
                }.hasFlag(flag)
            }.firstOrNull()
        }
    }

    override suspend fun getAggregationCompaniesById(modelId: String): List<Company> {
        // Turns each (flag, name) pair into a Company built from the flag's value and the name.
        return AggregationCompanyManager.getAggregationCompanies(modelId).map { Company(it.first.value, it.second) }
    }

    override suspend fun getFeatureVersion(): Int {
        return OCarManager.getFeatureVersion()
    }

    /**
     * Sets the same list as both offline abilities and, when a connect slot exists, its
     * allAbilities.
     */
    override suspend fun updateAllAbilityChange(deviceId: Int, abilities: List<AbilityData>) {
        withTransaction {
            val carFusionData = cacheCarFusionDataRepository.getCarFusionDataById(deviceId)
                ?: return@withTransaction
            val newCarFusionData = insertOrCreateCarFusionData(
                carFusionData.copyWith(
                    offlineAbilities = abilities,
                    carConnectData = carFusionData.carConnectData?.copy(allAbilities = abilities)
                )
            )
            notifyCarFusionDataChange(newCarFusionData)
        }
    }

    /**
     * Gives every car info row that has a null or empty ssoid the current ssoId. Each row is
     * written in its own database transaction. Skipped when the ssoId is empty, so rows are never
     * given an empty account.
     */
    suspend fun checkShouldUpdateSsoidToDb(ssoId: String) {
        if (ssoId.isEmpty()) return
        carInfoDbUseCase.getCarInfoList().filter { it.ssoid.isNullOrEmpty() }.forEach { carInfo ->
            val carLinkDb = CarLinkDatabase.getInstance(CarStatusUtils.applicationContext)
            carLinkDb.runInTransaction {
                carInfo.ssoid = ssoId
                carLinkDb.carInfoDao().insertCarInfo(CarInfoDbMapper.toCarInfoDb(carInfo))
            }
        }
    }

    /**
     * Finds the record for this car info row, matching account, company and car, and clears its
     * car control slot without touching external services and without notifying listeners. Logs
     * and returns when nothing matches.
     */
    suspend fun deleteByCarInfo(carInfo: CarInfo) {
        //删除车辆控制端数据
        val flag = FusionFlag.CarControlFlag
        val carFusionData = cacheCarFusionDataRepository.getCarFusionDataFilter {
            it.filterByFlags(flag) { data, _ -> data != null }.hasFlag(flag)
        }.firstOrNull {
            it.ssoId == carInfo.ssoid && it.filterByFlags(flag) { data, _ ->
                data?.companyId == carInfo.companyId && data?.carId == carInfo.carId
            }.hasFlag(flag)
        }
        if (carFusionData == null) {
            LogUtils2.logError(TAG, "carFusionData is null ")
            return
        }
        delete(carFusionData, flag)
    }

    /**
     * Matches on the OCar connect slot only; every match is returned, for any account.
     */
    suspend fun getAllOCarFusionDataListByOCarId(companyId: String, carId: String): List<CarFusionData> {
        return getAllCarFusionDataList().filter {
            it.carConnectData?.aggregationData?.companyId == companyId &&
                    it.carConnectData?.aggregationData?.carId == carId
        }
    }

    /**
     * Re-announces every record that has data in a slot named by flag. The whole pass is limited
     * to 10 seconds; a timeout or other error is logged, and notifications already launched are
     * not undone.
     */
    override suspend fun migrated(flag: FlagValue<FusionFlag>) {
        runCatching {
            withTimeout(10000L) {
                getAllCarFusionDataList().filter {
                    it.filterByFlags(flag) { data, _ -> data != null }.hasFlag(flag)
                }.forEach {
                    notifyCarFusionDataChange(it)
                }
            }
        }.onFailure {
            LogUtils2.logError(TAG, "migrated failure", it)
        }
    }

    /**
     * Snapshot of all stored records, taken under secondaryMutex so it is not read during another
     * transaction's write.
     */
    override suspend fun getAllCarFusionDataList(): List<CarFusionData> {
        return withTransaction {
            cacheCarFusionDataRepository.getCarFusionDataFilter { true }
        }
    }

    /**
     * Returns the car info row behind a record's car control slot, matched on car, company and
     * account; null when the record has no such slot or no row matches.
     */
    suspend fun getCarInfo(carFusionData: CarFusionData): CarInfo? {
        val carData = carFusionData.carControlData ?: return null
        return carInfoDbUseCase.getCarInfoList().firstOrNull { carInfo ->
            carData.carId == carInfo.carId && carFusionData.ssoId == carInfo.ssoid &&
                    carData.companyId == carInfo.companyId
        }
    }

    /**
     * Saves the record as given and returns what the store read back, then notifies.
     */
    override suspend fun updateDevice(carFusionData: CarFusionData): CarFusionData {
        return withTransaction {
            insertOrCreateCarFusionData(carFusionData).also {
                notifyCarFusionDataChange(it)
            }
        }
    }

    /**
     * Maps the OCar connection status to a number: CONNECTED gives 1, CASTING_SCREEN gives 2, any
     * other status gives 0.
     */
    suspend fun getConnectState(carFusionData: CarFusionData): Int {
        return when (getConnectionStatus(carFusionData.deviceId, FusionFlag.CarConnectFlag)) {
            ConnectionStatus.CONNECTED -> 1
            ConnectionStatus.CASTING_SCREEN -> 2
            else -> 0
        }
    }

    /**
     * Runs without secondaryMutex; only dataMutex inside insertOrCreateCarFusionData guards the
     * write. Records without a connect slot are left unchanged and no notification is sent.
     */
    override suspend fun updateOnlineAbilityChange(deviceId: Int, abilities: List<AbilityData>) {
        withInitial {
            val carFusionData = cacheCarFusionDataRepository.getCarFusionDataById(deviceId)
                ?: return@withInitial
            val carConnectData = carFusionData.carConnectData ?: return@withInitial
            val newCarFusionData = insertOrCreateCarFusionData(
                carFusionData.copyWith(carConnectData = carConnectData.copy(onlineAbilities = abilities))
            )
            notifyCarFusionDataChange(newCarFusionData)
        }
    }

    /**
     * Lists digital keys from the key framework as aggregation data. Returns an empty list when
     * the framework's support ability lacks the 2 bit. Only keys with status STATUS_ACTIVE or
     * STATUS_INACTIVE_TRACKED that have a brand id matching a known company are kept; the company
     * id is taken from that company and the key's digitalKeyId becomes the car id.
     */
    suspend fun getDigitalKeys(): List<CommonAggregationData> {
        LogUtils2.logDebug(TAG, "getDigitalKeys")
        if ((DigitalKeyFrameworkManager.instance.getSupportAbility() and 2) != 2) {
            return ArrayList()
        }
        val companyInfoList = CompanyInfoManager.getInstance().getCompanyInfoList()
        // Times only the listDigitalKeys call, for the debug log.
        val launchMark = TimeSource.Monotonic.markNow()
        val keyIds = DigitalKeyFrameworkManager.instance.listDigitalKeys()
        LogUtils2.logDebug(TAG, "launch dkf time : ${launchMark.elapsedNow().inWholeMilliseconds}")
        val digitalKeys = keyIds.map { DigitalKeyFrameworkManager.instance.getDigitalKey(it) }
        return digitalKeys.filter {
            it.status == "STATUS_ACTIVE" || it.status == "STATUS_INACTIVE_TRACKED"
        }.mapNotNull { digitalKey ->
            val vehicleBrandId = digitalKey.vehicleBrandId ?: return@mapNotNull null
            val companyInfo = companyInfoList.firstOrNull { vehicleBrandId == it.vehicleBrandId }
                ?: return@mapNotNull null
            CommonAggregationData(
                companyInfo.companyId,
                digitalKey.digitalKeyId,
                digitalKey.vehicleModel ?: "",
                digitalKey.friendlyName
            )
        }
    }

    /**
     * Matches on the OCar car id alone, ignoring company, and returns the first hit.
     */
    override suspend fun getCarFusionDataByOCarId(oCarId: String): CarFusionData? {
        return withInitial {
            cacheCarFusionDataRepository.getCarFusionDataFilter {
                it.carConnectData?.aggregationData?.carId == oCarId
            }.firstOrNull()
        }
    }

    /**
     * Moves the slots named by flag from record bindDeviceId onto record deviceId. A slot the
     * source lacks keeps the target's value. The source then loses those slots and is deleted if
     * empty. Example: A holds control data, B holds an NFC key; handBind(A, B, NFC) gives A both
     * and deletes B. Only the target is announced. Returns null if either record is missing.
     */
    override suspend fun handBind(
        deviceId: Int,
        bindDeviceId: Int,
        flag: FlagValue<FusionFlag>
    ): CarFusionData? {
        return withTransaction {
            val carFusionData = cacheCarFusionDataRepository.getCarFusionDataById(deviceId)
                ?: return@withTransaction null
            val bindCarFusionData = cacheCarFusionDataRepository.getCarFusionDataById(bindDeviceId)
                ?: return@withTransaction null
            val boundData = copyWithDeviceId(bindCarFusionData, deviceId, flag)
            val newCarFusionData = insertOrCreateCarFusionData(
                carFusionData.copyWith(
                    carConnectData = boundData.carConnectData ?: carFusionData.carConnectData,
                    carControlData = boundData.carControlData ?: carFusionData.carControlData,
                    bluetoothCarKeyData = boundData.bluetoothCarKeyData ?: carFusionData.bluetoothCarKeyData,
                    nfcCarKeyData = boundData.nfcCarKeyData ?: carFusionData.nfcCarKeyData,
                    privateNfcCarKeyData = boundData.privateNfcCarKeyData ?: carFusionData.privateNfcCarKeyData,
                )
            )
            val remainingData = mergeCarFusionData(bindCarFusionData, flag, null, null)
            if (remainingData.isEmptyCarData()) {
                deleteCarFusionData(remainingData)
            } else {
                insertOrCreateCarFusionData(remainingData)
            }
            notifyCarFusionDataChange(newCarFusionData)
            newCarFusionData
        }
    }

    /**
     * Goes through withInitial, which adds no lock, so it may be called inside a transaction.
     */
    suspend fun getSsoId(): String = withInitial {
        AccountManager.instance.getSsoid()
    }

    /**
     * Asks the OCar provider for offline abilities; any error is logged and an empty list
     * returned.
     */
    override suspend fun getOfflineAbilities(deviceId: Int): List<AbilityData> {
        val result = runCatching {
            val bundle = OCarManager.callProvider(OCarManager.pairsToBundle(), "getOfflineAbilities")
            LogUtils2.logDebug("OCarManager", "getOCarOfflineAbilities $bundle")
            OCarManager.parseAbilityDatasOnline(bundle, false) ?: ArrayList()
        }
        result.exceptionOrNull()?.let {
            LogUtils2.logError("OCarManager", "getOfflineAbilities error", it)
        }
        return result.getOrNull() ?: ArrayList()
    }

    /**
     * Must be called before any other use. Each call makes sure the package-change receiver is
     * registered once per process and keeps the OCar upgrade listener in place. It also launches
     * the OCar data-clear check, then launches a once-only setup that assigns the lateinit fields
     * and starts reconciliation. Returns before any of the launched work finishes.
     */
    fun init(context: Context) {
        val applicationContext = context.applicationContext
        OCarManager.appContext = applicationContext
        val oCarUpgradeListener: (String) -> Unit = OCarManager.PackageReplacedListener(applicationContext)
        synchronized(AppUpgradeUtil::class.java) {
            var isReceiverReady = true
            // The registration flag is shared through AppUpgradeUtil and checked under its class
            // lock, so concurrent init calls register the receiver only once.
            if (AppUpgradeUtil.isRegistered.compareAndSet(false, true)) {
                val filter = IntentFilter()
                filter.addAction("android.intent.action.PACKAGE_ADDED")
                filter.addAction("android.intent.action.PACKAGE_REPLACED")
                filter.addAction("android.intent.action.PACKAGE_REMOVED")
                filter.addDataScheme("package")
                try {
                    applicationContext.registerReceiver(AppUpgradeUtil.receiver, filter, Context.RECEIVER_EXPORTED)
                    LogUtils2.logDebug("AppUpgradeUtil", "Package upgrade receiver registered successfully")
                } catch (e: IllegalArgumentException) {
                    LogUtils2.logError(
                        "AppUpgradeUtil",
                        "Failed to register package upgrade receiver: unexpected error",
                        e
                    )
                    // Resetting the flag lets a later init call try registering again; the
                    // listener is not added for this failed attempt.
                    AppUpgradeUtil.isRegistered.set(false)
                    isReceiverReady = false
                }
            }
            if (isReceiverReady) {
                // Keyed by package name, so repeated init calls replace the listener instead of
                // adding copies.
                AppUpgradeUtil.listeners["com.oplus.ocar"] = oCarUpgradeListener
            }
        }
        // The OCar data-clear check on app upgrade runs on every init call, before the once-only
        // guard below.
        CoroutineScope(Dispatchers.IO).launch {
            OCarManager.initDataClear(applicationContext)
        }
        CoroutineScope(Dispatchers.IO).launch {
            // Everything after this runs once per process. Until it assigns them, reading context,
            // database or welvoFenManager throws UninitializedPropertyAccessException.
            if (!initialized.compareAndSet(false, true)) {
                return@launch
            }
            // initialized is already true here, so if an assignment below throws, later init calls
            // do not retry it and those fields stay unassigned.
            CarFusionDataManager.context = context
            LogUtils2.logDebug(TAG, "init")
            runCatching {
                welvoFenManager = WelvoFenManager.getInstance(context.applicationContext)
                database = CarLinkDatabase.getInstance(context)
                AggregationCompanyManager.cacheRepository.init()
                AccountManager.instance.init(context.applicationContext)
                // Any connection status change re-reads the record and announces it, so listeners
                // see connection updates without a data write.
                carConnectionHelper.statusListeners.add { deviceId, _, _ ->
                    CoroutineScope(Dispatchers.IO).launch { getCarFusionData(deviceId)?.let { notifyCarFusionDataChange(it) } }
                }
                // Runs in its own coroutine, so clearDirtyCarImage below runs alongside
                // reconciliation and not after it. The steps inside run in order, and the RKE pass
                // sees records from the key steps before it.
                GlobalScope.launch(Dispatchers.IO) {
                    //自动处理车机的车辆数据
                    autoHandleCarControl()
                    //自动处理蓝牙钥匙
                    autoHandleBluetoothKeys()
                    //自动处理nfc钥匙
                    autoHandleNfcKeys()
                    //自动处理nfc私钥
                    autoHandleNfcPrivates()
                    getAllCarFusionDataList().filter { it.carControlData != null }.forEach {
                        autoBindRkeCarControl(it)
                    }
                }
                //清除车机车辆的脏数据
                clearDirtyCarImage(context)
            }.onFailure {
                LogUtils2.logError(TAG, "init error", it)
            }
        }
    }

    /**
     * Returns all records other than deviceId that hold data in a slot named by flag, for any
     * account.
     */
    override suspend fun getBindCarFusionDataList(
        deviceId: Int,
        flag: FlagValue<FusionFlag>
    ): List<CarFusionData> {
        return withTransaction {
            cacheCarFusionDataRepository.getCarFusionDataFilter {
                it.deviceId != deviceId && it.filterByFlags(flag) { data, _ -> data != null }.hasFlag(flag)
            }
        }
    }

    /**
     * Writes the record, reads it back by the id the repository returns and pushes that stored
     * copy to DeviceCenterManager, all under dataMutex. Throws NullPointerException when the
     * read-back finds nothing, so callers always get the stored form, such as the real id for a
     * new record.
     */
    suspend fun insertOrCreateCarFusionData(carFusionData: CarFusionData): CarFusionData {
        return dataMutex.withLock {
            val deviceId = cacheCarFusionDataRepository.insertOrCreateCarFusionData(carFusionData)
            val newCarFusionData = cacheCarFusionDataRepository.getCarFusionDataById(deviceId.toInt())
            if (newCarFusionData != null) {
                DeviceCenterManager.instance.updateDevice(newCarFusionData)
            }
            newCarFusionData ?: throw NullPointerException("newCarFusionData is null")
        }
    }

    /**
     * Lists the account's cars that have connect or control data. When logged out it uses the
     * previous ssoid. type is a bit set: 1 for a connect slot, 2 for a control slot, so a car with
     * both gives 3. Lists are sorted newest first, then by connectState descending. Because
     * sortedWith is stable, cars with equal state stay newest first.
     */
    @Throws(AccountException::class)
    override suspend fun getDevices(): List<UnionDevice> {
        val ssoId = if (AccountManager.instance.isLogin()) {
            getSsoId()
        } else {
            AccountManager.instance.getPreviousSsoid()
        }
        LogUtils2.logDebug(TAG, "getDevices ssoId = $ssoId")
        return getAllCarFusionDataList()
            .sortedWith(compareByDescending { it.createTime })
            .filter {
                it.ssoId == ssoId && (it.carConnectData != null || it.carControlData != null)
            }.map { carFusionData ->
                val deviceId = carFusionData.deviceId.toString()
                val carId = carFusionData.carConnectData?.aggregationData?.carId
                val carName = carFusionData.carName
                var type = if (carFusionData.carConnectData != null) 1 else 0
                if (carFusionData.carControlData != null) {
                    type = type or 2
                }
                val connectState = getConnectState(carFusionData)
                val carImage = getCarImage(carFusionData.deviceId)
                UnionDevice(deviceId, carId, carName, type, connectState, carImage)
            }.sortedWith(compareByDescending { it.connectState })
    }

    /**
     * True when the OCar connection status reports connected.
     */
    suspend fun isOCarConnected(deviceId: Int): Boolean {
        return carConnectionHelper.getConnectionStatus(deviceId, FusionFlag.CarConnectFlag).connected
    }

    override suspend fun disconnect(id: Int): Boolean {
        return carConnectionHelper.disconnect(id)
    }

    /**
     * Runs block directly, with no lock and no initialization check.
     */
    suspend fun <R> withInitial(block: suspend () -> R): R {
        return block()
    }

    /**
     * Null when no brand matches, and also when more than one matches.
     */
    override suspend fun getBrandInfo(type: Int, appId: String): BrandInfo? {
        return AggregationCompanyManager.getBrandInfos().singleOrNull {
            it.type == type && it.appId == appId
        }
    }

    /**
     * Serializes block with every other transaction on secondaryMutex. Not reentrant: block must
     * not call a method that uses withTransaction itself.
     */
    suspend fun <R> withTransaction(block: suspend () -> R): R {
        return withInitial {
            secondaryMutex.withLock {
                block()
            }
        }
    }

    override suspend fun getAllAbilities(): List<AbilityData> {
        return runCatching {
            val bundle = OCarManager.pairsToBundle()
            bundle.putString("deviceId", null)
            val result = OCarManager.callProvider(bundle, "getAbilities")
            LogUtils2.logDebug("OCarManager", "getAbilities $result")
            OCarManager.parseAbilityDatas(result) ?: ArrayList()
        }.onFailure {
            LogUtils2.logError("OCarManager", "getAllAbilities error", it)
        }.getOrNull() ?: ArrayList()
    }

    /**
     * Adds aggregationData to the record already holding it in the flagged slot for this account,
     * or to a new record with deviceId -1 named after title and image. The store returns the id it
     * saved under. The title and image apply only to a new record; an existing one keeps its own
     * name and picture.
     */
    override suspend fun autoBind(
        ssoId: String,
        flag: FlagValue<FusionFlag>,
        aggregationData: CommonAggregationData,
        title: String,
        image: String,
        connectInfos: List<AbilityData>?
    ): CarFusionData? {
        return withTransaction {
            val historyFusionData = getCarFusionData(flag, ssoId, aggregationData)
            val baseCarFusionData = historyFusionData ?: CarFusionData(
                deviceId = -1,
                ssoId = ssoId,
                carName = title,
                carImage = image,
                offlineAbilities = emptyList(),
                carConnectData = null,
                carControlData = null,
                bluetoothCarKeyData = null,
                nfcCarKeyData = null,
                privateNfcCarKeyData = null,
                createTime = System.currentTimeMillis()
            )
            val newCarFusionData = insertOrCreateCarFusionData(
                mergeCarFusionData(baseCarFusionData, flag, aggregationData, connectInfos)
            )
            notifyCarFusionDataChange(newCarFusionData)
            newCarFusionData
        }
    }

    /**
     * Renames the record, writes the new name back to its car info row when it has car control
     * data, then notifies. Returns null when deviceId is unknown.
     */
    override suspend fun setCarName(deviceId: Int, carName: String): CarFusionData? {
        return withTransaction {
            val carFusionData = cacheCarFusionDataRepository.getCarFusionDataById(deviceId)
                ?: return@withTransaction null
            val newCarFusionData = insertOrCreateCarFusionData(carFusionData.copyWith(carName = carName))
            updateCarInfo(newCarFusionData)
            notifyCarFusionDataChange(newCarFusionData)
            newCarFusionData
        }
    }

    override suspend fun updateConnectionStatus(deviceId: Int, connectionStatus: ConnectionStatus) {
        withInitial {
            carConnectionHelper.updateConnectionStatus(deviceId, connectionStatus)
        }
    }

    override suspend fun connect(deviceId: Int): ConnectOCarResult {
        return carConnectionHelper.connect(deviceId)
    }

    /**
     * Strips the connect slot from every record that has one, deleting records left empty. Every
     * affected record is announced, including deleted ones.
     */
    override suspend fun notifyDataClear(flag: FusionFlag.CarConnectFlag) {
        withTransaction {
            cacheCarFusionDataRepository.getCarFusionDataFilter { it.carConnectData != null }.forEach { carFusionData ->
                val remainingData = mergeCarFusionData(carFusionData, flag, null, null)
                if (remainingData.isEmptyCarData()) {
                    deleteCarFusionData(remainingData)
                } else {
                    insertOrCreateCarFusionData(remainingData)
                }
                notifyCarFusionDataChange(remainingData)
            }
        }
    }

    /**
     * Splits the flagged slots off into a separate record saved with id 0 and announced, then
     * strips them from the original. Returns the trimmed original, or null when it became empty
     * and was deleted or deviceId is unknown.
     */
    override suspend fun unbind(deviceId: Int, flag: FlagValue<FusionFlag>): CarFusionData? {
        return withTransaction {
            val carFusionData = cacheCarFusionDataRepository.getCarFusionDataById(deviceId)
                ?: return@withTransaction null
            // The split copy keeps the original's name, image and createTime, since
            // copyWithDeviceId carries those fields.
            val unboundData = insertOrCreateCarFusionData(copyWithDeviceId(carFusionData, 0, flag))
            notifyCarFusionDataChange(unboundData)
            val remainingData = mergeCarFusionData(carFusionData, flag, null, null)
            if (remainingData.isEmptyCarData()) {
                deleteCarFusionData(remainingData)
                null
            } else {
                insertOrCreateCarFusionData(remainingData).also {
                    notifyCarFusionDataChange(it)
                }
            }
        }
    }

    override suspend fun getCarFusionData(deviceId: Int): CarFusionData? {
        return withTransaction {
            cacheCarFusionDataRepository.getCarFusionDataById(deviceId)
        }
    }

    override suspend fun getConnectionStatus(
        deviceId: Int,
        flag: FlagValue<FusionFlag>
    ): ConnectionStatus {
        return withInitial {
            carConnectionHelper.getConnectionStatus(deviceId, flag)
        }
    }

    /**
     * Empty string when the record is missing or its image getter returns null.
     */
    override suspend fun getCarImage(deviceId: Int): String {
        return withInitial {
            cacheCarFusionDataRepository.getCarFusionDataById(deviceId)?.getCarImage() ?: ""
        }
    }

    override suspend fun getAggregationCompanies(
        flag: FlagValue<FusionFlag>,
        modelId: String
    ): List<Company> {
        // Same mapping as getAggregationCompaniesById, but filtered by flag as well as model.
        return AggregationCompanyManager.getAggregationCompanies(flag, modelId).map { Company(it.first.value, it.second) }
    }

    /**
     * Sets name and image together and notifies; unlike setCarName it does not touch the car info
     * row.
     */
    override suspend fun updateModelInfo(deviceId: Int, carName: String, carImage: String): CarFusionData? {
        return withTransaction {
            val carFusionData = cacheCarFusionDataRepository.getCarFusionDataById(deviceId)
                ?: return@withTransaction null
            insertOrCreateCarFusionData(carFusionData.copyWith(carName = carName, carImage = carImage)).also {
                notifyCarFusionDataChange(it)
            }
        }
    }

    /**
     * Moves the OCar connect slot from another record with the same OCar id onto this one. If
     * there is no such record, the stored record is returned unchanged and nothing is announced.
     * The source record is deleted when the connect slot was its only data, and only the target is
     * announced.
     */
    override suspend fun oCarAutoBind(deviceId: Int, oCarId: String): CarFusionData? {
        return withTransaction {
            val carFusionData = cacheCarFusionDataRepository.getCarFusionDataById(deviceId)
                ?: return@withTransaction null
            val oCarFusionData = cacheCarFusionDataRepository.getCarFusionDataFilter {
                it.deviceId != deviceId && it.carConnectData?.aggregationData?.carId == oCarId
            }.firstOrNull() ?: return@withTransaction carFusionData
            val newCarFusionData = insertOrCreateCarFusionData(
                carFusionData.copyWith(carConnectData = oCarFusionData.carConnectData)
            )
            val remainingData = mergeCarFusionData(oCarFusionData, FusionFlag.CarConnectFlag, null, null)
            if (remainingData.isEmptyCarData()) {
                deleteCarFusionData(remainingData)
            } else {
                insertOrCreateCarFusionData(remainingData)
            }
            notifyCarFusionDataChange(newCarFusionData)
            newCarFusionData
        }
    }

    override suspend fun callAction(action: String): Int {
        return withInitial {
            callActionByProvider(action)
        }
    }

    /**
     * Re-announces every stored record, so listeners can rebuild their view without any data
     * change.
     */
    override suspend fun updateShowData() {
        withTransaction {
            cacheCarFusionDataRepository.getCarFusionDataFilter { true }.forEach {
                notifyCarFusionDataChange(it)
            }
        }
    }
}
