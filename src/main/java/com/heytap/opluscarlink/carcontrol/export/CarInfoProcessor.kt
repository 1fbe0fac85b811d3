/*
 * Keeps an in-memory list of the user's cars, loaded from the local Room-backed store, and reports
 * changes to a CarStateManager observer. A load runs on ioDispatcher under dbMutex: it reads the
 * store, reorders and enriches the rows in processCarInfoList, swaps them into cachedCarInfoList
 * under loadLock and sets loadState to 1. It then calls notifyAll so that threads blocked in
 * ensureLoaded or ensureLoadedFromDb wake up. Writes go through saveOrUpdateCarInfoIntoDb, which
 * starts a fresh load when the save succeeds. Unbinds, login-based refreshes and load errors all
 * end in dispatchCarInfoChangedEvent, which delivers the result to the observer asynchronously.
 */
package com.heytap.opluscarlink.carcontrol.export

import android.util.SparseArray
import app.CarStatusUtils
import com.heytap.opluscarlink.carcontrol.alert.CalnoMexManager
import com.heytap.opluscarlink.carcontrol.devicecenter.DeviceInfoManagerHelper
import com.heytap.opluscarlink.carcontrol.fusion.CarFusionDataManager
import com.heytap.opluscarlink.carcontrol.inteligient.fluidcloud.SmartControlManager
import com.heytap.opluscarlink.carcontrol.viewmodel.CarInfoUseCase
import com.heytap.opluscarlink.carcontrol.viewmodel.CarSkillSortDeleter
import com.heytap.opluscarlink.commonlayer.database.CarLinkDatabase
import androidx.room.RoomDatabase
import com.oplus.carlink.data.account.AccountManager
import com.oplus.carlink.data.carinfo.CarInfoDbRepositoryImpl
import com.oplus.carlink.data.carinfo.CarInfoRepositoryFactory
import com.oplus.carlink.data.errorcode.ErrorCodeManager
import com.oplus.carlink.domain.entity.calnomex.Urgency
import com.oplus.carlink.domain.entity.control.CarInfo
import com.oplus.carlink.domain.entity.control.CarInfoResult
import com.oplus.carlink.domain.entity.control.ControlType
import com.oplus.carlink.domain.entity.export.CalnoMexStatus
import com.oplus.carlink.domain.entity.fusion.FusionFlag
import com.oplus.carlink.domain.exception.AccountException
import com.oplus.carlink.domain.exception.HttpException
import com.oplus.carlink.domain.utils.LogUtils2
import com.oplus.carlink.utils.CarActivityUtils
import java.util.concurrent.CopyOnWriteArrayList
import kotlin.coroutines.resume
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext

/**
 * The second constructor argument lets callers replace Dispatchers.IO for every coroutine this
 * class launches.
 */
@Suppress("OPT_IN_USAGE")
class CarInfoProcessor(
    internal val mCarInfoObserver: CarStateManager,
    internal val ioDispatcher: CoroutineDispatcher = Dispatchers.IO
) {
    /**
     * Copy-on-write makes plain iteration safe, but any compound change to the list (clear plus
     * addAll, find then remove) is still done while holding loadLock.
     */
    internal val cachedCarInfoList = CopyOnWriteArrayList<CarInfo>()
    /**
     * Only loadCarInfoFromDb changes it: it sets 0 when a load starts and 1, under loadLock, when
     * the new list is in place.
     */
    @Volatile internal var loadState = 0 // 0:unload, 1:loaded
    /**
     * Monitor for the wait/notifyAll handshake between loaders and readers, and the guard for
     * compound changes to cachedCarInfoList.
     */
    internal val loadLock = Any()
    /**
     * Serializes the blocking store lookups in isAuthByCompanyId and containsCarInfo.
     */
    private val authLock = Any()
    /**
     * Makes loads and saves run one at a time, so a reload started from inside a save waits until
     * that save has released the lock.
     */
    private val dbMutex = Mutex()
    /**
     * Created on demand by getOrCreateDbUseCase; deleteCloudCar reads the field directly and skips
     * local removal while it is still null.
     */
    @Volatile internal var dbUseCase: CarInfoUseCase? = null
    /**
     * Set by dispatchCarInfoChangedEvent before the event is delivered, so getLastCode already
     * reflects it while delivery is in flight.
     */
    private var lastCode = 0
    /**
     * Invoking the function object builds a CarSkillSortDeleter over the shared
     * CarSkillSortRepository the first time a skill sort must be removed.
     */
    private val carSkillSortUseCase by lazy {
        CarSkillSortDeleterFactory()
    }
    private val mDeviceInfoManager by lazy { DeviceInfoManagerHelper }
    /**
     * Maps carId to the first content URI seen for that car; later passes reuse the stored value,
     * even if the car's image string has changed.
     */
    private val imageUriCache = LinkedHashMap<String, String>()


    /**
     * Reads only the cache and does not wait for a load, so it returns "" when no load has
     * finished yet, when the id is unknown, or when controlType is unset.
     */
    fun getControlTypeByCarId(carId: String): String {
        val baseCarInfo = synchronized(loadLock) { this.cachedCarInfoList.find { info: CarInfo -> info.carId == carId } }
        return baseCarInfo?.controlType ?: ""
    }

    /**
     * Returns the code of the most recent dispatchCarInfoChangedEvent call, or 0 if none has
     * happened.
     */
    fun getLastCode(): Int {
        return this.lastCode
    }

    /**
     * Queries the store directly, not the cache, and blocks the calling thread through
     * runBlocking; the result is false when no use case can be built.
     */
    fun isAuthByCompanyId(companyId: String?): Boolean {
        LogUtils2.logInfo("CarInfoProcessor", "isAuthByCompanyId:$companyId")
        var ret = false
        synchronized(authLock) {
            runBlocking {
                val dbUseCase = getOrCreateDbUseCase() ?: return@runBlocking
                ret = dbUseCase.getCarInfoList().any { carInfo -> companyId == carInfo.companyId }
            }
        }
        return ret
    }

    /**
     * May block for up to 5 seconds while the first load finishes.
     */
    fun isCarInfoEmpty(): Boolean {
        ensureLoaded()
        return synchronized(loadLock) { this.cachedCarInfoList.isEmpty() }
    }

    /**
     * Setting loadState back to 0 before the load is launched makes callers of ensureLoaded and
     * ensureLoadedFromDb wait for this load instead of reading the old list.
     */
    fun loadCarInfoFromDb() {
        loadState = 0
        getOrCreateDbUseCase()?.let { dbUseCase ->
            CoroutineScope(ioDispatcher).launch {
                dbMutex.withLock {
                    var isLogin = false
                    try {
                        // Any Throwable from the login check is logged and treated as not logged
                        // in.
                        isLogin = AccountManager.getInstance().isLogin()
                    } catch (e: Throwable) {
                        LogUtils2.logErrorWithThrowable("CarInfoProcessor", "AccountException when checking login status in loadCarInfoFromDb", e)
                    }
                    // A logged-out user gets the rows from refreshCars, while a logged-in user
                    // gets getCarInfoList; both results then pass through the same processing.
                    val list = if (!isLogin) {
                        dbUseCase.repository.refreshCars()
                    } else {
                        dbUseCase.getCarInfoList()
                    }
                    val newList = processCarInfoList(list)
                    // The clear and the addAll happen under the same lock that waiters use, so a
                    // thread woken by notifyAll never sees a half-filled list.
                    synchronized(loadLock) {
                        cachedCarInfoList.clear()
                        cachedCarInfoList.addAll(newList)
                        loadState = 1
                        LogUtils2.logDebugLong(
                            "CarInfoProcessor",
                            "Load car info success from db size ${cachedCarInfoList.size}."
                        )
                        (loadLock as Object).notifyAll()
                    }
                    // This still runs inside dbMutex, so any reload it starts queues behind the
                    // current load.
                    checkShouldUpdateSsoidToDb()

                }
            }
        }
    }

    /**
     * Puts current cars first and fills each car's code-to-message array. It reorders instructions
     * by the saved skill sort and applies Bluetooth skill styles. A null or empty input yields an
     * empty list.
     */
    internal fun processCarInfoList(list: List<CarInfo>?): List<CarInfo> {
        if (list.isNullOrEmpty()) {
            return emptyList()
        }

        val currentCars = list.filter { it.isCurrentCar }

        currentCars.forEach { carInfo ->
            if (carInfo.image.startsWith("content://com.heytap.opluscarlink")) {
                // For example, the first pass for car X with a content image stores that URI under
                // X, and later passes assign the stored URI to imageFileUri.
                carInfo.imageFileUri = imageUriCache[carInfo.carId].takeIf { !it.isNullOrEmpty() } ?: carInfo.image.also { imageUriCache[carInfo.carId] = it }
            }
        }

        // filter and filterNot keep input order, so for input [B, A*, C] with A current, the
        // result is [A, B, C].
        val otherCars = list.filterNot { it.isCurrentCar }
        val newList = mutableListOf<CarInfo>().apply {
            addAll(currentCars)
            addAll(otherCars)
        }

        newList.forEach { carInfo ->
            carInfo.code2MessageArray ?: run { carInfo.code2MessageArray = SparseArray<String>() }
            // Later messages with the same code replace earlier ones. The warning is logged only
            // when the list is null or empty, because forEach returns Unit and the elvis branch is
            // not reached otherwise.
            carInfo.code2MessageList.takeIf { !it.isNullOrEmpty() }?.forEach { message ->
                carInfo.code2MessageArray.put(message.code, message.message)
            } ?: LogUtils2.logWarning("CarInfoMapper", "code2MessageList is null or empty")
        }

        // Iterates the input list, but it holds the same CarInfo objects as newList, so the
        // changes made here show in the returned list.
        list.forEach { carInfo ->
            carInfo.instructionList.takeIf { !it.isNullOrEmpty() }?.let { instructions ->
                val sortList = CarSkillSortRepository.getInstance().getCacheSort(carInfo.carId)
                // Without a saved sort for this car, the server order of its instructions is kept
                // and no quick flag is set.
                if (sortList.isEmpty()) {
                    return@let
                }
                // Instruction name -> position in the saved skill sort.
                val map = sortList.withIndex().associate { it.value to it.index }
                // Unsaved names rank after all saved ones in their original order. Example: saved
                // sort [B, A] and instructions [A, C, B] give map {B:0, A:1}, ranks A=1, C=2+1=3,
                // B=0, so the result is [B, A, C].
                val sortedInstructions = instructions.sortedWith(Comparator { first, second ->
                    val firstIndex = map[first.instruction] ?: (map.size + instructions.indexOf(first))
                    val secondIndex = map[second.instruction] ?: (map.size + instructions.indexOf(second))
                    firstIndex.compareTo(secondIndex)
                })
                // Counts the instructions whose names are in the saved sort; after sorting they
                // occupy the first size positions.
                val size = sortedInstructions.count { map.containsKey(it.instruction) }
                // The entries with a saved name come first after sorting and are flagged quick. In
                // the example above, B and A are flagged.
                for (i in 0..< size) {
                    sortedInstructions[i].setQuickFlag(true)
                }
                carInfo.instructionList = sortedInstructions
            }

            // Runs after the sort above, so styles are matched by instruction name on the
            // reordered list; blank Bluetooth styles leave the original style in place.
            carInfo.bluetoothSkillInfoList.takeIf { !it.isNullOrEmpty() }?.let { bluetoothSkillInfoList ->
                val skillConfStyleMap = bluetoothSkillInfoList.associateBy({ it.instruction }, { it.skillConfStyle })
                carInfo.instructionList.forEach { instructionsInfo ->
                    val btStyle = skillConfStyleMap[instructionsInfo.instruction]
                    LogUtils2.logDebugLong("CarInfoProcessor", "switchInstructionStyle btStyle:$btStyle , style:${instructionsInfo.style}")
                    if (!btStyle.isNullOrBlank()) {
                        instructionsInfo.style = btStyle
                    }
                }
            }
        }

        return newList
    }

    /**
     * Stamps every car with the current account ssoid and refreshes cloud car images from fusion
     * data, then saves on ioDispatcher; a null or empty list returns false without touching the
     * store.
     */
    suspend fun saveOrUpdateCarInfoInToDb(carInfos: List<CarInfo>?): Boolean {
        if (carInfos == null || carInfos.isEmpty()) {
            return false
        }
        val ssoid = AccountManager.getInstance().getSsoid()
        carInfos.forEach { it.ssoid = ssoid }
        saveFluidImageToLocal(carInfos)
        return withContext(ioDispatcher) {
            // Every element was just given this ssoid, so the filter passes the stamped list on to
            // the save.
            saveOrUpdateCarInfoIntoDb(carInfos.filter { it.ssoid == ssoid })
        }
    }

    /**
     * Bridges the launched save back to the caller: the caller suspends until the store write
     * under dbMutex reports success or failure.
     */
    suspend fun saveOrUpdateCarInfoIntoDb(newCarInfoList: List<CarInfo>): Boolean = suspendCancellableCoroutine { cor ->
        CoroutineScope(ioDispatcher).launch {
            // Blocks this IO thread for up to 5 seconds if no load has ever finished, so the save
            // does not run ahead of the first load.
            ensureLoaded()
            dbMutex.withLock {
                val useCase = getOrCreateDbUseCase()
                if (useCase == null) {
                    cor.resume(false)
                } else {
                    val saved = useCase.saveOrUploadCarInfoList(newCarInfoList)
                    // The cache follows the store (as saveOrUpdateCarInfoInToDbBody reloads it).
                    if (saved) loadCarInfoFromDb()
                    // When saved is true, the reload has only been launched at this point; it
                    // waits on dbMutex and finishes after this resume.
                    cor.resume(saved)
                }
            }
        }
    }

    /**
     * Only cloud-type cars are checked; a car keeps its image when autoBind returns nothing or the
     * fusion image is empty or equal.
     */
    private suspend fun saveFluidImageToLocal(carInfos: List<CarInfo>) = coroutineScope {
        for (carInfo in carInfos) {
            if (carInfo.isCloudType) {
                val carFusionData = CarFusionDataManager.autoBind(FusionFlag.CarControlFlag, carInfo.companyId, carInfo.carId)
                carFusionData?.let {
                    val carImage = it.getCarImage()
                    if (!carImage.isNullOrEmpty() && carImage != carInfo.image) {
                        carInfo.image = carImage
                    }
                }
            }
        }
    }

    /**
     * The lookup waits for a load and returns null for a null or empty id, so
     * setCurrentCarById("") saves nothing and returns false.
     */
    suspend fun setCurrentCarById(carId: String?): Boolean {
        val carInfoTmp = getCarInfoById(carId, null)
        CarActivityUtils.validateCarId(carId)
        if (carInfoTmp != null) {
            val list: List<CarInfo>
            synchronized(loadLock) {
                // Leaves at most the cars whose carId equals the argument marked current and
                // clears the flag on all others, then saves a snapshot of the whole list.
                cachedCarInfoList.forEach { carInfo ->
                    carInfo.isCurrentCar = carInfo.carId == carId
                }
                list = cachedCarInfoList.toList()
            }
            LogUtils2.logInfo("CarInfoProcessor","setCurrentCarById:${list.size},${cachedCarInfoList.size},${carId}")
            return saveOrUpdateCarInfoIntoDb(list)
        }
        LogUtils2.logErrorWithTag("CarInfoProcessor", "carId is illegal ")
        return false
    }

    /**
     * Waits for the store load, retrying once, so it can block for up to about 10 seconds before
     * choosing the first cached car.
     */
    suspend fun setFirstCarToCurrentCar(){
        ensureLoadedFromDb(true)
        val carInfo: CarInfo? = synchronized(loadLock) {
            cachedCarInfoList.firstOrNull()
        }
        if(carInfo==null){
            setCurrentCarById("")
            LogUtils2.logDebugLong("CarInfoProcessor", "setFirstCarToCurrentCar to empty!")
        }else{
            setCurrentCarById(carInfo.carId)
            LogUtils2.logInfo("CarInfoProcessor","setFirstCarToCurrentCar :${carInfo.carId}")
        }
    }

    /**
     * Reports the cached cars, refreshed with alert status, to the observer. The code is 10002
     * when logged out or when the login check throws, 0 when logged in, and 5200 when logged in
     * but the cache is empty.
     */
    suspend fun syncUpdateCarInfo(carId: String?) {
        var responseCode = 10002
        try {
            val isLogin = AccountManager.getInstance().isLogin()
            if (!isLogin) {
                LogUtils2.logInfo("CarInfoProcessor", "Account is not login")
            } else {
                responseCode = 0
            }
        } catch (e: AccountException) {
            // Treated as not logged in.
        }
        val resultCarInfos: List<CarInfo> = if (carId == null) {
            // The cache is copied into a new list, but the CarInfo objects are shared, so the
            // alert status is written onto the cached cars themselves.
            updateCalnoMexStatus(ArrayList(cachedCarInfoList))
        } else {
            updateCalnoMexStatus(ArrayList(cachedCarInfoList.filter { carInfo: CarInfo -> carId == carInfo.carId }))
        }
        val carInfoList = CarInfoResult(resultCarInfos, false)
        if (cachedCarInfoList.isEmpty() && responseCode == 0) {
            responseCode = 5200
        }
        // Example: logged in, cars cached, but carId matches none of them, so the code stays 0,
        // the list is empty and no event is sent.
        if (responseCode == 0 && carInfoList.mCarInfoList.isEmpty()) {
            return
        }
        dispatchCarInfoChangedEvent(responseCode, carInfoList, null)

        // Only the first sync that dispatches an event gets this far; it sends true once to every
        // channel that was waiting in sdkInitProcessor, and later syncs skip this block.
        if (!channelsFlushed) {
            channelsFlushed = true
            val sdkInitProcessor = mCarInfoObserver.sdkInitProcessor
            synchronized(sdkInitProcessor.pendingChannels) {
                LogUtils2.logInfo("SdkInitProcessor", "loadedChannels.size: ${sdkInitProcessor.pendingChannels.size}")
                // The pending channels are copied and the shared list is cleared under its own
                // lock, so each channel is taken once; the sends then run in separate coroutines.
                val channels = ArrayList(sdkInitProcessor.pendingChannels)
                sdkInitProcessor.pendingChannels.clear()
                channels.forEach { channel ->
                    CoroutineScope(sdkInitProcessor.defaultDispatcher).launch {
                        channel.send(true)
                    }
                }
            }
        }
    }

    /**
     * Flag for the one-time channel flush in syncUpdateCarInfo; it is set before the flush runs.
     */
    @Volatile private var channelsFlushed = false
    /**
     * Sets each car's alert summary from its first warning alert and the alert count; a car with
     * no alerts gets null, which clears any earlier status.
     */
    suspend fun updateCalnoMexStatus(carInfoList: ArrayList<CarInfo>): List<CarInfo> {
        LogUtils2.logDebugLong("CarInfoProcessor", "updateCalnoMexStatus:$carInfoList")
        val finalList: MutableList<CarInfo> = ArrayList()
        for (tCarInfo in carInfoList) {
            val companyId = tCarInfo.companyId
            val carId = tCarInfo.carId
            val list = CalnoMexManager.getWarningCarAlertsByCompanyId(companyId, carId)
            LogUtils2.logDebugLong("CarInfoProcessor", "updateCalnoMexStatus:calnoMexList = $list")
            var calnoMexStatus: CalnoMexStatus? = null
            if (list.isNotEmpty()) {
                val messageType = list[0].message.messageType
                // The first alert's messageType prefix picks the urgency: "1003" gives SEVERE,
                // "2001" gives NORMAL, and a blank or any other value gives OTHER.
                val urgency: Urgency = if (messageType.isBlank()) {
                    Urgency.OTHER
                } else if (messageType.startsWith("10", ignoreCase = true)) {
                    Urgency.SEVERE
                } else if (messageType.startsWith("20", ignoreCase = true)) {
                    Urgency.NORMAL
                } else {
                    Urgency.OTHER
                }
                calnoMexStatus = CalnoMexStatus(
                    urgency.value,
                    list[0].message.subTypeName,
                    list[0].message.messageTitle,
                    list[0].message.messageContent,
                    list.size
                )
            }
            tCarInfo.calnoMexStatus = calnoMexStatus
            finalList.add(tCarInfo)
        }
        return finalList
    }

    /**
     * Holds the latest sync so that a new updateCarInfo call cancels the one still running.
     */
    private var updateJob: Job? = null

    /**
     * Blocks the calling thread for up to 5 seconds while the store load completes, then replaces
     * any running sync with a new one on ioDispatcher.
     */
    fun updateCarInfo(carId: String?) {
        LogUtils2.logDebugLong("CarInfoProcessor", "Update car info if need, carId: $carId")
        loadCarInfoFromDb()
        ensureLoadedFromDb(false)
        updateJob?.cancel()
        updateJob = CoroutineScope(ioDispatcher).launch { syncUpdateCarInfo(carId) }
    }

    /**
     * Returns at once; the cache and store are cleared in the background.
     */
    fun clearCarInformation() {
        CoroutineScope(ioDispatcher).launch { clearCachedData(null) }
    }

    /**
     * With a null companyId, it drops the current car's skill sort, empties the cache and removes
     * every car from the store. With a companyId, it removes only that company's app and cloud
     * cars. Exceptions are logged and not rethrown.
     */
    internal suspend fun clearCachedData(companyId: String?) {
        try {
            val useCase = getOrCreateDbUseCase()
            if (companyId == null) {
                synchronized(loadLock) {
                    cachedCarInfoList.find { it.isCurrentCar }?.let {
                        carSkillSortUseCase.removeCarSkillSort(it.carId)
                    }
                    cachedCarInfoList.clear()
                }
                useCase?.repository?.removeAllCars()
                return
            }
            // verifyAccount failing makes the result a failure and skips the deletion; a null use
            // case still counts as success.
            val result = runCatching { useCase?.repository?.verifyAccount(companyId) }
            if (result.isSuccess) {
                LogUtils2.logDebugLong("CarInfoProcessor", "deleteCarInfoByCompanyIDAndControlType")
                val deletedList: List<CarInfo>
                synchronized(loadLock) {
                    // Taken as a snapshot under the lock, so the fusion and device cleanup below
                    // runs without holding it.
                    deletedList = cachedCarInfoList.filter {
                        it.isAppType || it.isCloudType
                    }.filter {
                        it.companyId == companyId
                    }
                }
                deletedList.forEach {
                    CarFusionDataManager.deleteByCarInfo(it)
                    removeDeviceInfo(it)
                    synchronized(loadLock) {
                        carSkillSortUseCase.removeCarSkillSort(it.carId)
                        cachedCarInfoList.remove(it)
                    }
                }
                // A different car becomes current once the cache has lost the deleted ones, or
                // none when the cache is empty.
                setFirstCarToCurrentCar()
            }
        } catch (e: Exception) {
            LogUtils2.logErrorWithTag("CarInfoProcessor", "Exception when unbind agent.")
        }
    }

    /**
     * Looks the device up by carId and removes it only when one is found.
     */
    fun removeDeviceInfo(carInfo: CarInfo) {
        val carId = carInfo.carId
        val deviceInfo = mDeviceInfoManager.queryDeviceById(carId)
        deviceInfo?.let {
            mDeviceInfoManager.removeDeviceInfo(it)
        }
    }
    /**
     * Unbinds a car on the cloud side, then removes it locally. HTTP failures carry their own code
     * and other exceptions become 5000. Codes 0 and 5200 count as success; handleLoadError treats
     * 5200 as no car bound.
     */
    internal suspend fun deleteCloudCar(carInfo: CarInfo): Boolean {
        var code = 0
        try {
            // When the factory returns no repository, nothing throws, code stays 0 and the car is
            // still removed locally.
            val useCase = CarInfoRepositoryFactory.createCarInfoRepository(CarStatusUtils.applicationContext, ControlType.CLOUD, carInfo.companyId)?.let {
                CarInfoUseCase(it)
            }
            useCase?.repository?.removeCar(carInfo.carId)
            CarFusionDataManager.deleteByCarInfo(carInfo)
        } catch (e: Exception) {
            LogUtils2.logErrorWithTag("CarInfoProcessor", "Exception when unbind agent. ${e.message}")
            code = if (e is HttpException) e.code else 5000
        } finally {
            LogUtils2.logDebugLong("CarInfoProcessor", "unbind cloud car, responseCode: $code ")
            if (code == 0 || code == 5200) {
                removeDeviceInfo(carInfo)
                // Local removal happens only when dbUseCase already exists, which is why
                // removeCarInfoByCarId creates it before calling here.
                dbUseCase?.let { useCase ->
                    CoroutineScope(ioDispatcher).launch {
                        useCase.repository.removeCar(carInfo.carId)
                        synchronized(loadLock) {
                            cachedCarInfoList.remove(carInfo)
                        }
                        // Reports the cache as it stands after the removal; success is reported
                        // this way, while failures go to onCarUnbind below.
                        dispatchCarInfoChangedEvent(code, CarInfoResult(ArrayList(cachedCarInfoList), false), null)
                    }
                }
            } else {
                mCarInfoObserver.onCarUnbind(code, carInfo.companyId, carInfo.carId)
            }
        }
        return code == 0 || code == 5200
    }

    /**
     * Builds the use case over the Room dao on the first call and returns the same instance
     * afterwards.
     */
    internal fun getOrCreateDbUseCase(): CarInfoUseCase? {
        if (dbUseCase == null) {
            val dao = CarLinkDatabase.getInstance(CarStatusUtils.applicationContext).carInfoDao()
            dbUseCase = CarInfoUseCase(CarInfoDbRepositoryImpl(dao))
        }
        return dbUseCase
    }

    /**
     * When an ssoid is available, each cached car without one is handed to Room's query executor
     * as a CarInfoDeleteTask with that ssoid, and a reload is started if any car was found.
     */
    private suspend fun checkShouldUpdateSsoidToDb() {
        val ssoid = AccountManager.getInstance().getSsoid()
        if (ssoid.isNotEmpty()) {
            val carList = cachedCarInfoList.filter { it.ssoid.isNullOrEmpty() }
            for (carInfo in carList) {
                val database = CarLinkDatabase.getInstance(CarStatusUtils.applicationContext)
                (CarLinkDatabase.instance.database as RoomDatabase).queryExecutor.execute(CarInfoDeleteTask(database, carInfo, ssoid, 0))
            }
            if (carList.isNotEmpty()) {
                loadCarInfoFromDb()
            }
        }
    }

    /**
     * The message comes from resultBody when given and from the error code table otherwise. Any
     * nonzero code dismisses the fluid cloud before the event is sent.
     */
    fun dispatchCarInfoChangedEvent(code: Int, carInfoResult: CarInfoResult, resultBody: String?) {
        var responseMsg = resultBody
        if (resultBody == null) {
            responseMsg = ErrorCodeManager.getInstance().getMessageByCode(code)
        }
        if (code != 0) {
            SmartControlManager.getInstance().dismissFluidCloud(null)
        }
        lastCode = code
        // Delivery happens on ioDispatcher after the images are synced, so the observer sees
        // fusion images and may be called after this method returns.
        CoroutineScope(ioDispatcher).launch {
            syncCarInfoImageFromCarFusionData(carInfoResult)
            mCarInfoObserver.onCarInfoChange(code, carInfoResult, responseMsg!!)
        }
    }

    /**
     * Cars without a companyId or carId are skipped; a failure for one car is logged and the loop
     * moves on to the next.
     */
    private suspend fun syncCarInfoImageFromCarFusionData(carInfoResult: CarInfoResult) {
        carInfoResult.mCarInfoList.forEach { carInfo ->
            val companyId = carInfo.companyId
            val carId = carInfo.carId
            if (companyId.isNullOrEmpty() || carId.isNullOrEmpty()) {
                return@forEach
            }
            try {
                val carFusionData = CarFusionDataManager.autoBind(FusionFlag.CarControlFlag, carInfo.companyId, carInfo.carId)
                // The image on the fusion data wins; when it is empty, the manager's lookup by
                // deviceId is used instead.
                val newImage = if (carFusionData != null) {
                    if (carFusionData.getCarImage().isNotEmpty()) carFusionData.getCarImage() else CarFusionDataManager.getCarImage(carFusionData.deviceId)
                } else {
                    null
                }
                // Compared with originImage rather than image, so a change is logged and applied
                // only when the fusion image differs from that value.
                val oldImage = carInfo.originImage
                if (!newImage.isNullOrEmpty() && newImage != oldImage) {
                    LogUtils2.logDebugLong("CarInfoProcessor", "set carInfo.image from $oldImage to $newImage for carId=${carInfo.carId}")
                    carInfo.image = newImage
                }
            } catch (e: Throwable) {
                LogUtils2.logErrorWithThrowable("CarInfoProcessor", "syncCarInfoImageFromCarFusionData: failed to get CarFusionData for carId=${carInfo.carId}", e)
            }
        }
    }

    /**
     * Reads the store, not the cache, and blocks the caller under authLock; a null or empty
     * companyId matches a car of any company.
     */
    fun containsCarInfo(carId: String, companyId: String?): Boolean {
        LogUtils2.logInfo("CarInfoProcessor", "containsCarInfo:$carId,$companyId")
        var ret = false
        synchronized(authLock) {
            runBlocking {
                val dbUseCase = getOrCreateDbUseCase() ?: return@runBlocking
                val carInfoList = dbUseCase.getCarInfoList()
                ret = carInfoList.any { carInfo ->
                    (companyId.isNullOrEmpty() || companyId == carInfo.companyId) && carId == carInfo.carId
                }
            }
        }
        return ret
    }

    /**
     * Codes 5200 and 5204 to 5209 clear all data and report an empty list. 5200 takes its message
     * from the code table, the others pass errorMessage.
     */
    fun handleLoadError(code: Int, carInfoList: Any?, errorMessage: String?) {
        LogUtils2.logInfo("CarInfoProcessor", "Load car information error. code $code")
        when (code) {
            5200 -> {
                LogUtils2.logInfo("CarInfoProcessor", "Clear car information for no car bind.")
                // clearCarInformation only launches the clear, so the event below may be delivered
                // before the cache is empty.
                clearCarInformation()
                this.dispatchCarInfoChangedEvent(code, CarInfoResult(emptyList(), false), null)
            }
            5204, 5207, 5208, 5209 -> {
                clearCarInformation()
                this.dispatchCarInfoChangedEvent(code, CarInfoResult(emptyList(), false), errorMessage)
            }
            5210 -> {
                clearCarInformation()
                // Any payload that is not a List is treated as null, which processCarInfoList
                // turns into an empty list.
                val carInfos: List<CarInfo>? = if (carInfoList is List<*>) {
                    @Suppress("UNCHECKED_CAST")
                    carInfoList as List<CarInfo>
                } else {
                    null
                }
                val processedList = processCarInfoList(carInfos)
                this.dispatchCarInfoChangedEvent(code, CarInfoResult(processedList, false), errorMessage)
            }
            else -> {
                // Other codes keep the cached cars and report a snapshot of them, with the second
                // CarInfoResult argument set to true.
                this.dispatchCarInfoChangedEvent(code, CarInfoResult(ArrayList(cachedCarInfoList), true), errorMessage)
            }
        }
    }

    /**
     * Finds the car in the cache when logged in, or among stored rows for the previous ssoid when
     * logged out. It then unbinds it through deleteCloudCar and suspends until that finishes.
     */
    suspend fun removeCarInfoByCarId(carId: String?): Boolean {
        if (carId == null) {
            LogUtils2.logErrorWithTag("CarInfoProcessor", "carId is null.")
            return false
        }
        var isLogin = false
        try {
            isLogin = AccountManager.getInstance().isLogin()
        } catch (e: AccountException) {
            LogUtils2.logErrorWithThrowable("CarInfoProcessor", "AccountException when checking login status in removeCarInfoByCarId", e)
        }
        val carInfo = if (isLogin) {
            getCarInfoById(carId, null)
        } else {
            // Logged out, the cache may belong to another account, so the store rows are refreshed
            // and matched against the previous ssoid.
            getOrCreateDbUseCase()?.repository?.refreshCars()?.firstOrNull {
                it.carId == carId && it.ssoid == AccountManager.getInstance().getPreviousSsoid()
            }
        }
        if (carInfo == null) {
            LogUtils2.logErrorWithTag("CarInfoProcessor", "carInfo is null,just return remove ")
            return false
        }
        val useCase = CarInfoRepositoryFactory.createCarInfoRepository(CarStatusUtils.applicationContext, ControlType.CLOUD, "")?.let {
            CarInfoUseCase(it)
        }
        // The cloud refresh is launched and not awaited, so it runs alongside the removal below.
        CoroutineScope(ioDispatcher).launch {
            useCase?.repository?.refreshCars()
        }
        // Make sure the local database use case exists before the removal starts.
        getOrCreateDbUseCase()
        // The delete runs in its own IO coroutine; the caller resumes with its result, true for
        // code 0 or 5200.
        return suspendCancellableCoroutine { cont ->
            CoroutineScope(ioDispatcher).launch {
                cont.resume(deleteCloudCar(carInfo))
            }
        }
    }

    /**
     * A null or empty carId returns null without waiting. Otherwise it waits for a load, and a
     * null or empty companyId matches any company.
     */
    fun getCarInfoById(carId: String?, companyId: String? = null): CarInfo? {
        if (carId.isNullOrEmpty()) {
            return null
        }
        ensureLoadedFromDb(false)
        LogUtils2.logDebugLong("CarInfoProcessor", "getCarInfoById ${carId},mCachedCarInfoList size : ${cachedCarInfoList.size}")
        synchronized(loadLock) {
            for (carInfo in cachedCarInfoList) {
                if ((companyId.isNullOrEmpty() || companyId == carInfo.companyId) && carId == carInfo.carId) {
                    return carInfo
                }
            }
        }
        LogUtils2.logDebugLong("CarInfoProcessor", "getCarInfoById is null")
        return null
    }

    /**
     * Starts a load and waits up to 5 seconds for notifyAll on loadLock. With retry set it tries
     * once more with retry false, so the total wait is at most two timeouts.
     */
    fun ensureLoadedFromDb(retry: Boolean) {
        if (loadState == 1) return
        loadCarInfoFromDb()
        synchronized(loadLock) {
            try {
                // Checked under the lock so that a notifyAll sent before this thread starts
                // waiting is not missed.
                if (loadState != 1) {
                    (loadLock as Object).wait(5000L)
                }
            } catch (e: Exception) {
                LogUtils2.logErrorWithTag("CarInfoProcessor", "Exception when ensure loaded from Db ${e.message}")
            }
        }
        if (loadState == 1) {
            return // Loaded succ.
        }
        if (retry) {
            ensureLoadedFromDb(false)
        }
    }

    /**
     * Unlike ensureLoadedFromDb, it returns at once whenever loadState is not 0 and waits only
     * once, without a retry.
     */
    fun ensureLoaded() {
        if (loadState != 0) return
        loadCarInfoFromDb()
        LogUtils2.logInfo("CarInfoProcessor", "Should wait for loading completely. $loadState")
        synchronized(loadLock) {
            try {
                if (loadState == 0) {
                    (loadLock as Object).wait(5000L) // Wait for 5 seconds now.
                }
            } catch (e: Exception) {
                LogUtils2.logErrorWithTag("CarInfoProcessor", "Exception when ensure loaded ${e.message}")
            }
        }
    }

    /**
     * May block up to 5 seconds on the first call; it returns null when no cached car is flagged
     * current.
     */
    fun getCurrentCar(): CarInfo? {
        ensureLoaded()
        return synchronized(loadLock) { cachedCarInfoList.find { it.isCurrentCar } }
    }

    /**
     * Uses a cloud repository built with an empty company id; it returns null when the factory
     * gives no repository.
     */
    fun loadCloudCarInfo(carInfo: CarInfo): CarInfo? {
        val useCase = CarInfoRepositoryFactory.createCarInfoRepository(CarStatusUtils.applicationContext, ControlType.CLOUD, "")?.let {
            CarInfoUseCase(it)
        }
        if (useCase == null) {
            LogUtils2.logErrorWithTag("CarInfoProcessor", "useCase is null when load from cloud.")
            return null
        }
        return useCase.getCloudConfig(carInfo)
    }

    /**
     * A function object, so the lazy carSkillSortUseCase field gets a CarSkillSortDeleter by
     * invoking it.
     */
    internal object CarSkillSortDeleterFactory : () -> CarSkillSortDeleter {
        override fun invoke(): CarSkillSortDeleter {
            val carSkillSortRepository: CarSkillSortRepository = CarSkillSortRepository.getInstance()
            return CarSkillSortDeleter(carSkillSortRepository)
        }
    }

    // Removes a cloud-bound car from the local store, reloads the list and reports the unbind.
    private inner class DeleteCloudCarUpdate(private val carInfo: CarInfo, private val responseCode: Int, private val carInfoUseCase: CarInfoUseCase) {
        /**
         * The reload is only launched here; setFirstCarToCurrentCar then waits for it before
         * picking a car, and the unbind is reported last.
         */
        suspend fun execute() {
            val carId: String = this.carInfo.carId
            this.carInfoUseCase.repository.removeCar(carId)
            this@CarInfoProcessor.loadCarInfoFromDb()
            this@CarInfoProcessor.setFirstCarToCurrentCar()
            this@CarInfoProcessor.mCarInfoObserver.onCarUnbind(this.responseCode, this.carInfo.companyId, this.carInfo.carId)
        }
    }

    /**
     * Saves the list in pair.first and reports that same list with code 0.
     */
    internal inner class DeleteAssociatedCarUpdate(private val pair: Pair<List<CarInfo>, CarInfo>) {
        suspend fun execute() {
            this@CarInfoProcessor.saveOrUpdateCarInfoIntoDb(this.pair.first)
            this@CarInfoProcessor.dispatchCarInfoChangedEvent(0, CarInfoResult(ArrayList(this.pair.first), false), null)
        }
    }

    // Same as the cloud case, but the fusion data and device info of the car are dropped first.
    private inner class DeleteAppCarUpdate(private val carInfo: CarInfo, private val responseCode: Int, private val carInfoUseCase: CarInfoUseCase) {
        /**
         * Removes fusion data and device info before the store row, then follows the same reload,
         * choose-current and report order as the cloud case.
         */
        suspend fun execute() {
            CarFusionDataManager.deleteByCarInfo(this.carInfo)
            this@CarInfoProcessor.removeDeviceInfo(this.carInfo)
            val carId: String = this.carInfo.carId
            this.carInfoUseCase.repository.removeCar(carId)
            this@CarInfoProcessor.loadCarInfoFromDb()
            this@CarInfoProcessor.setFirstCarToCurrentCar()
            this@CarInfoProcessor.mCarInfoObserver.onCarUnbind(this.responseCode, this.carInfo.companyId, this.carInfo.carId)
        }
    }

    /**
     * Like DeleteAssociatedCarUpdate, it saves pair.first and reports it with code 0; the event is
     * sent whether or not the save succeeded.
     */
    internal inner class AssociateCarUpdate(private val pair: Pair<List<CarInfo>, CarInfo>) {
        suspend fun execute() {
            this@CarInfoProcessor.saveOrUpdateCarInfoIntoDb(this.pair.first)
            this@CarInfoProcessor.dispatchCarInfoChangedEvent(0, CarInfoResult(ArrayList(this.pair.first), false), null)
        }
    }
}
