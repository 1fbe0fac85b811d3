/*
 * Exposes car-control functions to other processes through a single bound binder whose callMethod
 * routes a method name and a Bundle of arguments to one handler each, and most handlers answer
 * with a Bundle carrying an integer "code" and sometimes "async" and a JSON "content". The
 * handlers read and change state held by the shared CarStateManager instance, its car info, status
 * and RKE processors, and CarSkillSortRepository. Callers first send "init" with a callback
 * binder, which stores a ControlClient keyed by the calling process id. In the other direction,
 * onCreate subscribes the service to CarStateManager as a CarCallback and to the alert and fusion
 * managers. Each event is packed into a Bundle and pushed to every stored client, and onDestroy
 * detaches each of those subscriptions.
 */
package com.heytap.opluscarlink.carcontrol.export

import android.app.Service
import android.content.Intent
import android.os.Binder
import android.os.Bundle
import android.os.IBinder
import android.os.RemoteException

import androidx.core.os.bundleOf
import app.cache.toJson
import app.carinfo.CarCallback
import app.CarStatusUtils
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.JsonSyntaxException
import com.google.gson.ToNumberPolicy
import com.google.gson.reflect.TypeToken
import com.heytap.opluscarlink.carcontrol.alert.CalnoMexManager
import com.heytap.opluscarlink.carcontrol.alert.ObserverDisposable
import com.heytap.opluscarlink.carcontrol.fusion.CarConnectionHelper
import com.heytap.opluscarlink.carcontrol.fusion.CarFusionDataManager
import com.heytap.opluscarlink.carcontrol.fusion.HelperObserverDisposable
import com.heytap.opluscarlink.carcontrol.fusion.StaticObserverDisposable
import com.oplus.carlink.ICallable
import com.oplus.carlink.data.notice.CarLinkProcessManager
import com.oplus.carlink.domain.entity.calnomex.CalnoMexEvent
import com.oplus.carlink.domain.entity.calnomex.UpdateSeedlingCardEvent
import com.oplus.carlink.domain.entity.channel.ChannelResponse
import com.oplus.carlink.domain.entity.channel.ControlCommand
import com.oplus.carlink.domain.entity.control.ActiveTask
import com.oplus.carlink.domain.entity.control.AuthResult
import com.oplus.carlink.domain.entity.control.CarInfo
import com.oplus.carlink.domain.entity.control.CarInfoResult
import com.oplus.carlink.domain.entity.control.CarStatus
import com.oplus.carlink.domain.entity.control.CarStatusResult
import com.oplus.carlink.domain.entity.control.CommandSource
import com.oplus.carlink.domain.entity.control.ControlRequest
import com.oplus.carlink.domain.entity.control.ControlResult
import com.oplus.carlink.domain.entity.control.ControlTask
import com.oplus.carlink.domain.entity.control.Response
import com.oplus.carlink.domain.entity.control.VerifyRequest
import com.oplus.carlink.domain.entity.export.ExportCarStatus
import com.oplus.carlink.domain.entity.fusion.CarFusionData
import com.oplus.carlink.domain.entity.fusion.ConnectionStatus
import com.oplus.carlink.domain.entity.fusion.FusionFlag
import com.oplus.carlink.domain.entity.fusion.FlagValue
import com.oplus.carlink.domain.utils.LogUtils2
import com.oplus.carlink.domain.utils.Masker
import com.oplus.carlink.domain.utils.SpUtils

import java.util.concurrent.ConcurrentHashMap

import kotlin.coroutines.EmptyCoroutineContext

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.DisposableHandle
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeoutOrNull

/**
 * Android service that serves requests from remote callers and, as a CarCallback, forwards manager
 * events to every client registered through "init".
 */
class ControlExportedService : Service(), CarCallback {

    companion object {
        private const val TAG = "ControlExportedService"
        /** How long an RKE car's activation or update may take: the key look-up and the cloud's answer. */
        private const val RKE_RESULT_TIMEOUT = 30_000L
    }

    /**
     * One stub instance serves every binding, so all bound callers share the same handlers and the
     * same clients map.
     */
    private val callable = CallableImpl()

    /**
     * Keyed by the caller's process id as a string, so a second "init" from the same process
     * replaces the earlier client. It is a concurrent map because binder threads insert entries
     * while event callbacks iterate over it.
     */
    private val clients = ConcurrentHashMap<String, ControlClient>()

    private val carStateManager: CarStateManager = CarStateManager.instance

    /**
     * These handles are kept only so onDestroy can undo each registration made in onCreate, and
     * each is nulled after disposal.
     */
    private var calnoMexDisposable: DisposableHandle? = null
    private var calnoMexObserver: ObserverDisposable? = null
    private var fusionHelperObserver: HelperObserverDisposable? = null
    private var fusionStaticObserver: StaticObserverDisposable? = null
    private var fusionDataListener: CarFusionDataManager.CarFusionDataListener? = null

    /**
     * Every bind, whatever its intent, receives the same stub.
     */
    override fun onBind(intent: Intent?): IBinder {
        LogUtils2.logInfo(TAG, "onCreate action " + intent?.action)
        return callable
    }

    override fun onCreate() {
        super.onCreate()
        LogUtils2.logDebugLong(TAG, "onCreate")
        // The shared manager is initialised first, and then this service is subscribed to its
        // CarCallback events until removeObserver in onDestroy.
        carStateManager.initManager()
        carStateManager.addObserver(this@ControlExportedService)

        // 标记导出服务已就绪
        CarLinkProcessManager.setRunningFlag(32)
        androidx.core.util.CommonUtils.reportBackgroundLaunch()

        // Registration returns a handle whose dispose in onDestroy stops alert events from
        // reaching notifyCalnoMexEvent.
        calnoMexDisposable = CalnoMexManager.register(::notifyCalnoMexEvent)

        val helper: CarConnectionHelper = CarFusionDataManager.carConnectionHelper
        // The listener is held in a local so that the exact object added to statusListeners is the
        // one given to the disposable that later detaches it.
        val statusListener = ::notifyStatusChanges
        helper.statusListeners.add(statusListener)
        fusionHelperObserver = HelperObserverDisposable(helper, statusListener)

        val seedlingCardListener = ::notifyUpdateSeedlingCard
        // The same function object is both wrapped for disposal and added to eventListeners, so
        // dispose can find what was added.
        val seedlingCardObserver = ObserverDisposable(seedlingCardListener)
        CalnoMexManager.eventListeners.add(seedlingCardListener)
        calnoMexObserver = seedlingCardObserver

        // This wrapper is not put behind a disposable; onDestroy removes it from
        // carFusionDataListeners by hand using the stored field.
        val dataListener = CarFusionDataManager.CarFusionDataListener(::notifyCarFusionDataChange)
        CarFusionDataManager.carFusionDataListeners.add(dataListener)
        fusionDataListener = dataListener

        // The deleted listener is paired with a StaticObserverDisposable, in the same
        // add-then-wrap pattern as the status listener above.
        val deletedListener = ::notifyCarFusionDataDeleted
        CarFusionDataManager.deletedListeners.add(deletedListener)
        fusionStaticObserver = StaticObserverDisposable(deletedListener)
    }

    /**
     * The last argument is a removal callback handed to ControlClient; it drops the map entry
     * whose key is the string form of the value the client passes back.
     */
    private fun onInitControlClient(pid: Int, carStateCallable: ICallable) {
        val client = ControlClient(pid, carStateCallable, { clients.remove(it.toString()) })
        clients[pid.toString()] = client
    }

    /**
     * Binder stub whose methods run on binder threads of the calling process. Handlers that use
     * runBlocking hold that thread until the blocking work returns.
     */
    inner class CallableImpl : ICallable.Stub() {

        /**
         * Three kinds of answer exist: a null method gives an empty Bundle with no "code", an
         * unknown method gives code -1, and several handlers return null for missing or invalid
         * arguments. Both "init" and "is_init_carstatemanager" register the caller and return
         * null.
         */
        override fun callMethod(method: String?, id: String?, params: Bundle?): Bundle? {
            if (method == null) {
                LogUtils2.logErrorWithTag(TAG, "Method is null.")
                return Bundle()
            }
            LogUtils2.logDebugLong(TAG, "Receive method $method")
            return when (method) {
                "init" -> {
                    handleInit(params)
                    null
                }

                "is_init_carstatemanager" -> {
                    handleInit(params)
                    null
                }

                "get_car_info" -> {
                    handleInquireCarInfo(params)
                }

                "update_car_info" -> {
                    // The car_id may be absent, in which case onCarRemoved receives null. The
                    // reply is code 0 whatever happens.
                    carStateManager.onCarRemoved(params?.getString("car_id"))
                    Bundle().apply {
                        putInt("code", 0)
                    }
                }

                "get_car_status" -> {
                    handleInquireCarStatus(params)
                }

                "get_car_status_without_login" -> {
                    handleInquireCarStatusNotLogin(params)
                }

                "update_car_status" -> {
                    handleUpdateCarStatus(params)
                }

                "update_rke_car_info" -> {
                    handleUpdateRkeCarInfoInner(params)
                }

                "set_current_car" -> {
                    handleResetCurrentCar(params)
                }

                "unbind_car" -> {
                    handleUnbindCar(params)
                }

                "active_car" -> {
                    handleActiveCar(params)
                }

                "control" -> {
                    handleControl(params)
                }

                "notify_car_bind_or_unbind_event" -> {
                    handleNotifyCarBindOrUnbindEvent(params)
                }

                "add_car_info_to_db" -> {
                    handleAddCarInfoToDb(params)
                }

                "unbind_car_by_company_id" -> {
                    handleUnbindCarByCompanyId(params)
                }

                "notify_user_agreement_result" -> {
                    handleNotifyUserAgreementResult(params)
                }

                "get_car_skill_sort" -> {
                    handleGetOriginSortList(params)
                }

                "update_cache_sort" -> {
                    handleUpdateCacheSort(params)
                }

                "get_cache_sort" -> {
                    handleGetCacheSort(params)
                }

                "update_cache_all_sort" -> {
                    handleUpdateAllCacheSort(params)
                }

                "get_cache_all_sort" -> {
                    handleGetCacheAllSort(params)
                }

                "associate_car" -> {
                    handleAssociateCar(params)
                }

                "delete_associated_car" -> {
                    handleDeleteAssociatedCar(params)
                }

                else -> {
                    LogUtils2.logErrorWithTag(TAG, "Unsupported method $method")
                    Bundle().apply { putInt("code", -1) }
                }
            }
        }

        /**
         * Only the activate and update types do any work. A null Bundle or any other type leaves
         * code at 0, so for example a request with no "type" is answered with code 0 without
         * contacting the RKE processor.
         */
        private fun handleUpdateRkeCarInfoInner(params: Bundle?): Bundle? {
            var code = 0
            if (params != null) {
                val type = params.getString("type", "")
                // The two-argument getString returns "default" when the key is missing, so carId
                // is non-null on both branches.
                val carId = params.getString("car_id", "default")
                if (type == "VALUE_ACTIVATE_RKE_CAR_INFO") {
                    val rkeCarId: String = carId!!
                    val rkeSdkProcessor = carStateManager.rkeSdkProcessor
                    // A rendezvous channel: the lookup callback below sends the AuthResult into
                    // it, and this thread waits in receive until that send or the timeout.
                    val channel = Channel<AuthResult>()
                    LogUtils2.logDebugLong("RkeSdkProcessor", "activateRkeCarInfo: $rkeCarId")
                    // queryCarInfo looks up the car first, and its callback forwards the found
                    // info plus the channel to onActivateRkeCarInfo, which is expected to deliver
                    // the result.
                    rkeSdkProcessor.queryCarInfo(rkeCarId) {
                        rkeSdkProcessor.onActivateRkeCarInfo(it, channel)
                    }
                    // 等待 RKE 回调结果
                    // Only AuthResult 2 is success; no result in time is a failure.
                    val authResult = runBlocking { withTimeoutOrNull(RKE_RESULT_TIMEOUT) { channel.receive() } }
                    code = if (authResult?.code == AuthResult.AUTH_SUCCESS) 0 else -1
                } else if (type == "VALUE_UPDATE_RKE_CAR_INFO") {
                    // Missing name or image_url become empty strings, which are passed on to
                    // onUpdateRkeCarInfo as they are.
                    val name = params.getString("name", "")
                    val imageUrl = params.getString("image_url", "")
                    val rkeCarId: String = carId!!
                    val carName: String = name!!
                    val carImageUrl: String = imageUrl!!
                    val rkeSdkProcessor = carStateManager.rkeSdkProcessor
                    val channel = Channel<AuthResult>()
                    LogUtils2.logDebugLong(
                        "RkeSdkProcessor",
                        StringBuilder("updateRkeCarInfo: ").append(rkeCarId).append(" , ").append(carName).append(" , ").append(carImageUrl).toString()
                    )
                    // Same lookup-then-callback order as the activate branch, with the new name
                    // and image passed along with the channel.
                    rkeSdkProcessor.queryCarInfo(rkeCarId) {
                        rkeSdkProcessor.onUpdateRkeCarInfo(it, carName, carImageUrl, channel)
                    }
                    // 等待 RKE 回调结果
                    // Only AuthResult 2 is success; no result in time is a failure.
                    val authResult = runBlocking { withTimeoutOrNull(RKE_RESULT_TIMEOUT) { channel.receive() } }
                    code = if (authResult?.code == AuthResult.AUTH_SUCCESS) 0 else -1
                }
            }
            return Bundle().apply {
                putInt("code", code)
            }
        }

        /**
         * A missing car_id does not fail the call. The repository is skipped, and the content is
         * toJson applied to null, still with code 0.
         */
        private fun handleGetOriginSortList(param: Bundle?): Bundle? {
            if (param == null) {
                LogUtils2.logErrorWithTag(TAG, "Params is null when handleGetOriginSortList.")
                return null
            }
            val carId = param.getString("car_id")
            val skillSortList = carId?.let {
                CarSkillSortRepository.instance.getOriginalList(it)
            }
            val skillSortListString = skillSortList.toJson()
            return Bundle().apply {
                putInt("code", 0)
                putBoolean("async", false)
                putString("content", skillSortListString)
            }
        }

        /**
         * Replaces the stored full instruction order for a car. The reply is null on every path,
         * so callers get no status.
         */
        private fun handleUpdateAllCacheSort(param: Bundle?): Bundle? {
            if (param == null) {
                LogUtils2.logErrorWithTag(TAG, "Params is null when handleCarSkillSort.")
                return null
            }
            val carId = param.getString("car_id")
            val skillSortListString = param.getString("all_sort_list")
            var skillSortList: List<String> = emptyList()
            // Parsing example: "[\"a\",\"b\"]" gives [a, b]. Malformed text throws
            // JsonSyntaxException and falls back to an empty list, and the literal "null" parses
            // to null, which the elvis turns into an empty list as well.
            if (!skillSortListString.isNullOrEmpty() && skillSortListString.isNotBlank()) {
                skillSortList = skillSortListString.let {
                    try {
                        val gson = GsonBuilder()
                            .setObjectToNumberStrategy(ToNumberPolicy.LONG_OR_DOUBLE)
                            .create()
                        // The anonymous TypeToken subclass keeps List<String> available at run
                        // time, which a plain class literal would lose to erasure.
                        gson.fromJson<List<String>>(it, object : TypeToken<List<String>>() {}.type)
                    } catch (e: JsonSyntaxException) {
                        null
                    }
                } ?: emptyList()
            }
            LogUtils2.logDebugLong(TAG, "handleUpdateAllCacheSort ,carId :$carId ,skillSortList:$skillSortList")
            // Without a car_id nothing is saved, though the parsed list has already been logged.
            if (carId == null) {
                return null
            }
            // An empty list is saved too, so bad or blank input clears the stored order instead of
            // leaving it unchanged.
            CarSkillSortRepository.instance.saveSortedAllInstructions(carId, skillSortList)
            return null
        }

        private fun handleGetCacheAllSort(param: Bundle?): Bundle? {
            if (param == null) {
                LogUtils2.logErrorWithTag(TAG, "Params is null when handleGetCacheAllSort.")
                return null
            }
            val carId = param.getString("car_id")
            val skillSortList = carId?.let {
                CarSkillSortRepository.instance.getSortedAllInstructions(it)
            }
            val skillSortListString = skillSortList.toJson()
            return Bundle().apply {
                putInt("code", 0)
                putBoolean("async", false)
                putString("content", skillSortListString)
            }
        }

        /**
         * Stores the quick-skill order for one car in two places: the repository's in-memory
         * cacheSortMap first, then the "sp_skill_sort" preferences file under
         * "carSkillSort_<carId>". Parsing follows the same rules as handleUpdateAllCacheSort.
         */
        private fun handleUpdateCacheSort(param: Bundle?): Bundle? {
            if (param == null) {
                LogUtils2.logErrorWithTag(TAG, "Params is null when handleCarSkillSort.")
                return null
            }
            val carId = param.getString("car_id")
            val skillSortListString = param.getString("sort_list")
            var skillSortList: List<String> = emptyList()
            if (!skillSortListString.isNullOrEmpty() && skillSortListString.isNotBlank()) {
                skillSortList = skillSortListString.let {
                    try {
                        val gson = GsonBuilder()
                            .setObjectToNumberStrategy(ToNumberPolicy.LONG_OR_DOUBLE)
                            .create()
                        gson.fromJson<List<String>>(it, object : TypeToken<List<String>>() {}.type)
                    } catch (e: JsonSyntaxException) {
                        null
                    }
                } ?: emptyList()
            }
            LogUtils2.logDebugLong(TAG, "handleCarSkillSort ,carId :$carId ,skillSortList:$skillSortList")
            if (carId == null) {
                return null
            }
            val repository = CarSkillSortRepository.instance
            repository.cacheSortMap[carId] = skillSortList
            val skillSortJson = skillSortList.toJson()
            // The preference key is removed only when toJson yields an empty string; any other
            // JSON text is written as it is.
            if (skillSortJson.isNotEmpty()) {
                SpUtils.putString(CarStatusUtils.applicationContext, "sp_skill_sort", "carSkillSort_$carId", skillSortJson)
            } else {
                SpUtils.remove(CarStatusUtils.applicationContext, "sp_skill_sort", "carSkillSort_$carId")
            }
            // The per-car edited flag is set to true on every call that reaches here, even when
            // the list is empty.
            SpUtils.putBoolean(
                CarStatusUtils.applicationContext,
                true,
                "sp_skill_sort",
                "key_car_quick_skill_is_four_or_edited_prefix_$carId"
            )
            return null
        }

        /**
         * Reads the per-car order from the repository's getCacheSort. A missing car_id gives
         * toJson of null with code 0, as in the other sort getters.
         */
        private fun handleGetCacheSort(param: Bundle?): Bundle? {
            if (param == null) {
                LogUtils2.logErrorWithTag(TAG, "Params is null when handleGetCacheSort.")
                return null
            }
            val carId = param.getString("car_id")
            val skillSortList = carId?.let {
                CarSkillSortRepository.instance.getCacheSort(it)
            }
            val skillSortListString = skillSortList.toJson()
            return Bundle().apply {
                putInt("code", 0)
                putBoolean("async", false)
                putString("content", skillSortListString)
            }
        }

        /**
         * Clears the association of one cached car only when company, source car and associated
         * car all match. The reply is code 0 as soon as the update is scheduled and code 1 when no
         * entry matches. Null params or any missing id give null.
         */
        private fun handleDeleteAssociatedCar(params: Bundle?): Bundle? {
            if (params == null) {
                LogUtils2.logErrorWithTag(TAG, "Params is null when handleDeleteAssociatedCar.")
                return null
            }
            val companyId = params.getString("company_id")
            val srcCarId = params.getString("src_car_id")
            val associateCarId = params.getString("associated_car_id")
            if (companyId == null || srcCarId == null || associateCarId == null) {
                LogUtils2.logErrorWithTag(
                    TAG,
                    "companyId or srcCarId or associatedCarId is null when handleDeleteAssociatedCar."
                )
                return null
            }
            // Called before the processor is read, and ensureLoaded follows so the search runs
            // over loaded data.
            carStateManager.ensureInited(2000L)
            val carInfoProcessor = carStateManager.carInfoProcessor
            carInfoProcessor.ensureLoaded()
            // The match and the copy of the list are taken in one locked block, so both come from
            // the same state of the cache.
            val pair = synchronized(carInfoProcessor.loadLock) {
                val target = carInfoProcessor.cachedCarInfoList.firstOrNull {
                    it.companyId == companyId && it.carId == srcCarId && it.associatedCarId == associateCarId
                }
                // toMutableList copies only the list; the element in the pair is the same object
                // held in the cache, so the change below is visible in the cache at once.
                target?.let { Pair(carInfoProcessor.cachedCarInfoList.toMutableList(), it) }
            }
            LogUtils2.logDebugLong(
                "CarInfoProcessor",
                StringBuilder("deleteAssociatedCar:").append(pair?.first?.size)
                    .append(",").append(carInfoProcessor.cachedCarInfoList.size).append(",").append(pair?.second?.carId).toString()
            )
            val result: Boolean = if (pair != null) {
                pair.second.associatedCarId = null
                // A fresh scope on the processor's IO dispatcher runs the persistence step. It is
                // not tied to this service, and the reply is built before it finishes.
                CoroutineScope(carInfoProcessor.ioDispatcher).launch {
                    carInfoProcessor.DeleteAssociatedCarUpdate(pair).execute()
                }
                true
            } else {
                LogUtils2.logErrorWithTag("CarInfoProcessor", "delete associated car failed")
                false
            }
            return Bundle().apply {
                putInt("code", if (result) 0 else 1)
            }
        }

        /**
         * Links a second car id to a cached car that matches on company id and car id only. Any
         * association the entry already had is overwritten; for example, an entry linked to B and
         * asked to link C ends with C.
         */
        private fun handleAssociateCar(params: Bundle?): Bundle? {
            if (params == null) {
                LogUtils2.logErrorWithTag(TAG, "Params is null when handleAssociateCar.")
                return null
            }
            val companyId = params.getString("company_id")
            val srcCarId = params.getString("src_car_id")
            val associateCarId = params.getString("associated_car_id")
            if (companyId == null || srcCarId == null || associateCarId == null) {
                LogUtils2.logErrorWithTag(
                    TAG,
                    "companyId or srcCarId or associateCarId is null when handleAssociateCar."
                )
                return null
            }
            carStateManager.ensureInited(2000L)
            val carInfoProcessor = carStateManager.carInfoProcessor
            // 未初始化时抛出异常
            CarStatusUtils.applicationContext
            carInfoProcessor.ensureLoaded()
            val pair = synchronized(carInfoProcessor.loadLock) {
                val target = carInfoProcessor.cachedCarInfoList.firstOrNull {
                    it.companyId == companyId && it.carId == srcCarId
                }
                // As in deletion, the list is a copy while the matched element is the shared
                // cached object that is changed next.
                target?.let { Pair(carInfoProcessor.cachedCarInfoList.toMutableList(), it) }
            }
            LogUtils2.logDebugLong(
                "CarInfoProcessor",
                StringBuilder("associateCar:").append(pair?.first?.size)
                    .append(",").append(carInfoProcessor.cachedCarInfoList.size).append(",").append(pair?.second?.carId).toString()
            )
            val result: Boolean = if (pair != null) {
                pair.second.associatedCarId = associateCarId
                // Persistence is launched asynchronously, so code 0 means the cache entry was
                // changed and the update was scheduled, not that it was stored.
                CoroutineScope(carInfoProcessor.ioDispatcher).launch {
                    carInfoProcessor.AssociateCarUpdate(pair).execute()
                }
                LogUtils2.logDebugLong(
                "CarInfoProcessor",
                StringBuilder("associated car success:companyId=").append(companyId).append(").append(srcCarId=").append(srcCarId).append(").append(associatedCarId=:").append(associateCarId).toString()
            )
                true
            } else {
                LogUtils2.logErrorWithTag(
                    "CarInfoProcessor",
                    StringBuilder("associated car failed:companyId=").append(companyId).append(").append(srcCarId=").append(srcCarId).append(").append(associatedCarId=:").append(associateCarId)
                        .append(",mCachedCarInfoList:").append(carInfoProcessor.cachedCarInfoList)
                        .append(",mLoadedState:").append(carInfoProcessor.loadState).toString()
                )
                false
            }
            return Bundle().apply {
                putInt("code", if (result) 0 else 1)
            }
        }

        /**
         * Replaces each instruction's name with its customizedName when that is non-empty,
         * changing the objects in place. A null instruction list leaves the car unchanged.
         */
        private fun applyCustomizedName(carInfo: CarInfo) {
            val instructionList = carInfo.instructionList
            instructionList?.forEach { instruction ->
                if (!instruction.customizedName.isNullOrEmpty()) {
                    LogUtils2.logDebugLong(TAG, "customizedName: ${instruction.customizedName}")
                    instruction.name = instruction.customizedName
                }
            }
            carInfo.instructionList = instructionList
        }

        /**
         * Parses the "car_info" JSON into a CarInfo and stores it through the manager, replying
         * with code 0 when the store reports success and -1 otherwise. Any exception, including
         * malformed JSON, also gives -1.
         */
        private fun handleAddCarInfoToDb(param: Bundle?): Bundle? {
            if (param == null) {
                LogUtils2.logErrorWithTag(TAG, "Params is null when add CarInfo to Db.")
                return null
            }
            val carInfoString = param.getString("car_info", null)
            carInfoString ?: run {
                LogUtils2.logErrorWithTag(TAG, "carInfoString is null, just return ")
                return null
            }
            val result = Bundle()
            try {
                // If the text is the JSON literal null, Gson returns null and Kotlin's parameter
                // check in applyCustomizedName throws, which the catch turns into -1.
                val carInfo = Gson().fromJson(carInfoString, CarInfo::class.java)
                // 添加carInfo到数据库
                runBlocking {
                    // Custom names are applied before the insert, so the stored instructions carry
                    // the customised names.
                    applyCustomizedName(carInfo)
                    // runBlocking keeps the binder thread waiting until addCarInfoToDb returns, so
                    // the reply reflects the store result.
                    val added = carStateManager.addCarInfoToDb(carInfo)
                    if (!added) {
                        LogUtils2.logWarning(TAG, "add carInfo to Db false $carInfo")
                        result.putInt("code", -1)
                    } else {
                        result.putInt("code", 0)
                    }
                }
            } catch (e: Exception) {
                LogUtils2.logErrorWithTag(TAG, "Exception: " + e.message)
                result.putInt("code", -1)
            }
            return result
        }

        /**
         * If the manager is not yet initialised, this only starts initialisation and answers -1
         * without unbinding, so the caller has to try again. Otherwise the unbind runs in a
         * launched coroutine and the reply is 0 before it completes.
         */
        private fun handleUnbindCarByCompanyId(params: Bundle?): Bundle? {
            if (params == null) {
                LogUtils2.logErrorWithTag(TAG, "Params is null when unbind the car.")
                return null
            }
            // company_id may be absent, and then null is passed straight to unBindCar.
            val companyId = params.getString("company_id", null)
            val unbindResult = runBlocking(EmptyCoroutineContext) {
                if (!carStateManager.isInitialized.get()) {
                    carStateManager.initManager()
                    false
                } else {
                    val carInfoProcessor = carStateManager.carInfoProcessor
                    CoroutineScope(carInfoProcessor.ioDispatcher).launch {
                        carInfoProcessor.unBindCar(companyId)
                    }
                    true
                }
            }
            LogUtils2.logInfo(TAG, "unbind the car result:$unbindResult")
            return bundleOf("code" to if (unbindResult) 0 else -1)
        }

        /**
         * Delivers the flag to every manager observer, this service included, whose own
         * notifyUserAgreementResult does nothing. A missing key counts as false.
         */
        private fun handleNotifyUserAgreementResult(params: Bundle?): Bundle? {
            params ?: run {
                LogUtils2.logErrorWithTag(TAG, "Params is null when notify bind or unbind event.")
                return null
            }
            val result = params.getBoolean("user_agreement_result", false)
            for (observer in carStateManager.observers) {
                observer.notifyUserAgreementResult(result)
            }
            return Bundle().apply {
                putInt("code", 0)
            }
        }

        /**
         * A true "type" marks a bind result: observers receive code, company and car, and
         * observers are reinitialised only when code is 0. A false or missing type is an unbind
         * and always reinitialises them.
         */
        private fun handleNotifyCarBindOrUnbindEvent(params: Bundle?): Bundle? {
            params ?: run {
                LogUtils2.logErrorWithTag(TAG, "Params is null when notify bind or unbind event.")
                return null
            }
            val type = params.getBoolean("type", false)
            val code = params.getInt("code", 0)
            // Missing ids default to empty strings, so the bind branch passes "" rather than null
            // to observers.
            val companyId = params.getString("company_id", "")
            val carId = params.getString("car_id", "")
            if (type) {
                val bindCompanyId: String = companyId!!
                val bindCarId: String = carId!!
                LogUtils2.logDebugLong("CarStateManager", "Receive bind car result event.")
                for (observer in carStateManager.observers) {
                    observer.notifyBindResult(code, bindCompanyId, bindCarId)
                }
                if (code == 0) {
                    carStateManager.initObservers()
                }
            } else {
                LogUtils2.logDebugLong("CarStateManager", "Receive unbind car result event.")
                carStateManager.initObservers()
            }
            return Bundle().apply {
                putInt("code", 0)
                putBoolean("async", true)
            }
        }

        /**
         * Unbinding goes ahead when the processor's last code is 5210 or the car is in its cache.
         * Otherwise the reply is code 400 without contacting the manager. A failed unbind gives
         * -1, and the success value is 0.
         */
        private fun handleUnbindCar(params: Bundle?): Bundle? {
            if (params == null) {
                LogUtils2.logErrorWithTag(TAG, "Params is null when unbind the car.")
                return null
            }
            val carId: String = params.getString("car_id", null)!!
            var unbindCode = 0
            val carInfoProcessor = carStateManager.carInfoProcessor
            if (carInfoProcessor.getLastCode() == 5210 || carInfoProcessor.getCarInfoById(carId, null) != null) {
                LogUtils2.logInfo(TAG, "Will unbind the car.")
                // The reply waits for unbindCar to finish, unlike the company-id unbind, which is
                // fire-and-forget.
                runBlocking {
                    if (!carStateManager.unbindCar(carId)) {
                        unbindCode = -1
                    }
                }
            } else {
                LogUtils2.logWarning(
                    TAG,
                    "Car information is null with the given id ${Masker.mask(
                        carId
                    )}"
                )
                unbindCode = 400
            }
            val result = Bundle().apply {
                putInt("code", unbindCode)
                putBoolean("async", true)
            }
            LogUtils2.logInfo(TAG, "unbind the car result:$unbindCode")
            return result
        }

        /**
         * The given id is resolved through getCarInfoOrDefault, and the id of the resolved car,
         * not the raw argument, is passed to activeCar. Both a lookup miss and a false result from
         * activeCar give null instead of an error code.
         */
        private fun handleActiveCar(params: Bundle?): Bundle? {
            if (params == null) {
                LogUtils2.logErrorWithTag(TAG, "Params is null when active the car.")
                return null
            }
            val carId = params.getString("car_id")
            val targetCarInfo = carStateManager.getCarInfoOrDefault(carId)
            if (targetCarInfo == null) {
                LogUtils2.logDebugLong(
                    TAG,
                    "The given car id ${Masker.mask(
                        carId
                    )} not in cache when active the car."
                )
                return null
            }
            val result = carStateManager.activeCar(targetCarInfo.carId)
            if (!result) {
                return null
            }
            return Bundle().apply {
                putInt("code", 0)
                putBoolean("async", true)
            }
        }

        /**
         * Parses a ControlCommand from JSON and hands it to the manager with its source. Any
         * exception during parsing or execution is logged and answered with null, as are a missing
         * or empty command and a false result.
         */
        private fun handleControl(param: Bundle?): Bundle? {
            if (param == null) {
                LogUtils2.logErrorWithTag(TAG, "Params is null when control the car.")
                return null
            }
            try {
                val commandString: String? = param.getString("control_command")
                if (commandString == null) {
                    LogUtils2.logErrorWithTag(TAG, "Command string is null.")
                    return null
                }
                // Gson returns null for empty input, so "" lands in the null check below rather
                // than in the catch.
                val command = Gson().fromJson(commandString, ControlCommand::class.java)
                if (command == null) {
                    LogUtils2.logErrorWithTag(TAG, "Command is not control command type.")
                    return null
                }
                val sourceString = param.getString("source")
                val source = CommandSource.fromSource(sourceString)
                // When "source" is missing or not recognised by fromSource, the command is tagged
                // SOURCE_IPC.
                val result = carStateManager.executeControl(command, source ?: CommandSource.SOURCE_IPC)
                if (!result) {
                    LogUtils2.logErrorWithTag(TAG, "Control failed.")
                    return null
                }
                return Bundle().apply {
                    putInt("code", 0)
                    putBoolean("async", true)
                }
            } catch (e: Exception) {
                LogUtils2.logErrorWithTag(TAG, "Exception when handle control " + e.message)
                return null
            }
        }

        /**
         * Registers the caller for event callbacks. Binder.getCallingPid must be read here, during
         * the transaction, to get the remote process id; a null Bundle registers nothing.
         */
        @Throws(RemoteException::class)
        fun handleInit(params: Bundle?) {
            if (params == null) {
                return
            }
            val pid = Binder.getCallingPid()
            val callbackBinder = params.getBinder("callback")
            val version = params.getInt("version")
            // asInterface gives the local object when the binder lives in this process and a proxy
            // when it lives in another.
            val carStateCallable = ICallable.Stub.asInterface(callbackBinder)!!
            onInitControlClient(pid, carStateCallable)
        }

        /**
         * 查询车辆状态(本地状态)
         *
         * @param params 参数包
         * @return 查询结果
         * @throws RemoteException 远端服务异常
         */
        @Throws(RemoteException::class)
        private fun handleInquireCarStatus(params: Bundle?): Bundle? {
            LogUtils2.logDebugLong(TAG, "handleInquireCarStatus:$params")
            if (params == null) {
                LogUtils2.logErrorWithTag(TAG, "Params is null when get cached car status.")
                return null
            }
            // An unknown or absent car_id may still resolve through getCarInfoOrDefault, and the
            // status is then read for the resolved car's id.
            val carInfo = carStateManager.getCarInfoOrDefault(params.getString("car_id"))
            if (carInfo == null) {
                LogUtils2.logDebugLong(
                    TAG,
                    "The given car id ${Masker.mask(
                        params.getString("car_id")
                    )} not in cache when inquire car status."
                )
                return null
            }
            val status = carStateManager.getCarStatus(carInfo.carId)
            if (status == null) {
                return null
            }
            return Bundle().apply {
                putInt("code", 0)
                putBoolean("async", false)
                putString("content", Gson().toJson(status))
            }
        }

        /**
         * Answers from the status map persisted under "car_status_store_with_logout" instead of
         * the live cache, marking the result with isCacheData = true. An empty car_id, a missing
         * map or a failed conversion gives null.
         */
        @Throws(RemoteException::class)
        private fun handleInquireCarStatusNotLogin(params: Bundle?): Bundle? {
            LogUtils2.logDebugLong(TAG, "handleInquireCarStatus:$params")
            if (params == null) {
                LogUtils2.logErrorWithTag(TAG, "Params is null when get cached car status.")
                return null
            }
            val carId = params.getString("car_id")
            if (carId.isNullOrEmpty()) {
                return null
            }
            LogUtils2.logDebugLong("CarStateManager", "getCarStatus:$carId")
            // Initialisation is started if needed, but the handler goes on without waiting for it.
            if (!carStateManager.isInitialized.get()) {
                carStateManager.initManager()
            }
            val carStatusProcessor = carStateManager.carStatusProcessor
            // The car info list is loaded synchronously; if the id is not in it, convert receives
            // a null CarInfo along with the stored status.
            val carInfoList = runBlocking(EmptyCoroutineContext) {
                carStatusProcessor.loadCarInfoList()
            }
            val carInfo = carInfoList.firstOrNull { it.carId == carId }
            val statusMap = CarStatusProcessor.readCarStatusMap("car_status_store_with_logout")
            val status: ExportCarStatus? = if (statusMap != null) {
                val carStatus: CarStatus? = statusMap[carId]
                carStatusProcessor.statusConverter.convert(carInfo, carStatus)?.apply {
                    isCacheData = true
                }
            } else {
                null
            }
            status ?: return null
            return Bundle().apply {
                putInt("code", 0)
                putBoolean("async", false)
                putString("content", Gson().toJson(status))
            }
        }

        /**
         * Asks the manager to refresh the status of the resolved car and replies at once with code
         * 0 and async true. A car id that cannot be resolved gives null.
         */
        private fun handleUpdateCarStatus(params: Bundle?): Bundle? {
            if (params == null) {
                LogUtils2.logErrorWithTag(TAG, "Params is null when get car status.")
                return null
            }
            val carId = params.getString("car_id")
            val carInfo = carStateManager.getCarInfoOrDefault(carId)
            if (carInfo == null) {
                LogUtils2.logInfo(
                    TAG,
                    "The given car id ${Masker.mask(carId)} not in cache when update car status."
                )
                return null
            }
            carStateManager.updateCarStatus(carInfo.carId)
            return Bundle().apply {
                putInt("code", 0)
                putBoolean("async", true)
            }
        }

        /**
         * 查询车辆信息(本地，如果forceUpdate为true，可以强制刷新)
         *
         * carId为"default"或不传时查询默认车辆信息，为"all"时查询所有车辆信息
         *
         * @param params 参数包
         * @return 查询结果
         * @throws RemoteException 远端服务异常
         */
        @Throws(RemoteException::class)
        private fun handleInquireCarInfo(params: Bundle?): Bundle? {
            params ?: run {
                LogUtils2.logErrorWithTag(TAG, "Param is null when handle inquire car info.")
                return null
            }

            // 此参数标记是否强制刷新缓存的车辆信息
            val forceUpdate = params.getBoolean("type", false)
            LogUtils2.logDebugLong(TAG, "Force update the car information $forceUpdate")
            // A true "type" first calls onCarRemoved(null) before the lookup below.
            if (forceUpdate) {
                carStateManager.onCarRemoved(null)
            }
            // When car_id is absent the lookup falls back to "default", giving a list of at most
            // one car.
            val carId = params.getString("car_id", "default")!!
            val infoList = if (carId == "default") {
                mutableListOf<CarInfo>().apply {
                    val info = carStateManager.getDefaultCarInfo()
                    if (info != null) {
                        add(info)
                    }
                }
            } else if (carId == "all") {
                carStateManager.getCarInfoList()
            } else {
                mutableListOf<CarInfo>().apply {
                    val info = carStateManager.getCarInfoById(carId, null)
                    if (info != null) {
                        add(info)
                    }
                }
            }
            // An empty result, for example an unknown id or no default car, gives null rather than
            // an empty list.
            if (infoList.isEmpty()) {
                LogUtils2.logErrorWithTag(TAG, "List is null when inquire car info.")
                return null
            }
            val jsonList = mutableListOf<String>()
            // Each CarInfo is serialised separately, so the reply holds a list of JSON strings,
            // not one JSON array.
            infoList.forEach { jsonList.add(Gson().toJson(it)) }
            return Bundle().apply {
                putInt("code", 0)
                putBoolean("async", false)
                putStringArrayList("car_info_list", ArrayList(jsonList))
            }
        }

        /**
         * 重新选择当前车辆
         * @param params 参数包
         * @return 设置结果
         */
        private fun handleResetCurrentCar(params: Bundle?): Bundle? {
            val carId = params?.getString("car_id") ?: run {
                LogUtils2.logErrorWithTag(TAG, "carId is null when handleResetCurrentCar.")
                return null
            }
            LogUtils2.logDebugLong("CarStateManager", "setCurrentCarById: $carId")
            val result = if (!carStateManager.isInitialized.get()) {
                carStateManager.initManager()
                false
            } else {
                runBlocking(EmptyCoroutineContext) {
                    carStateManager.carInfoProcessor.setCurrentCarById(carId)
                }
            }
            return Bundle().apply {
                if (result) {
                    putInt("code", 0)
                } else {
                    putInt("code", 1)
                }
            }
        }
    }

    /**
     * The control result is nested twice: its JSON becomes the data of a Response with error and
     * msg, and that Response's JSON is sent under "content" to every client.
     */
    override fun onControlResult(carId: String, error: Int, result: ControlResult?, msg: String) {
        val bundle = Bundle()
        bundle.putString("car_id", carId)
        bundle.putString("content", Response(error, msg, result.toJson()).toJson())
        clients.forEach { entry ->
            entry.value.notifyEvent("notify_control_result", null, bundle)
        }
    }

    /**
     * The task JSON is wrapped in a ChannelResponse whose first value is always 0; the error
     * argument is not placed in the Bundle.
     */
    override fun replyControlTask(carId: String, error: Int, task: ControlTask) {
        val bundle = Bundle()
        val data: ChannelResponse = ChannelResponse(0, task.toJson())
        bundle.putString("car_id", carId)
        bundle.putString("content", data.toJson())
        clients.forEach { entry ->
            entry.value.notifyEvent("notify_control_task", null, bundle)
        }
    }

    override fun onCarStatusChange(carId: String, error: Int, carStatus: CarStatusResult?, msg: String) {
        val bundle = Bundle()
        bundle.putString("car_id", carId)
        bundle.putString("content", Response(error, msg, carStatus.toJson()).toJson())
        clients.forEach { entry ->
            entry.value.notifyEvent("notify_car_status", null, bundle)
        }
    }

    /**
     * Unlike the other callbacks, this one puts the error under "code" and sends no car_id.
     */
    override fun onCarInfoChange(error: Int, carInfo: CarInfoResult?, msg: String) {
        val bundle = Bundle()
        bundle.putInt("code", error)
        bundle.putString("content", Response(error, msg, carInfo.toJson()).toJson())
        clients.forEach { entry ->
            entry.value.notifyEvent("notify_car_info", null, bundle)
        }
    }

    override fun notifyActiveTask(carId: String, task: ActiveTask) {
        val bundle = Bundle()
        bundle.putString("car_id", carId)
        bundle.putString("content", task.toJson())
        clients.forEach { entry ->
            entry.value.notifyEvent("notify_active_task", null, bundle)
        }
    }

    /**
     * "type" false matches the format handleNotifyCarBindOrUnbindEvent reads, where false denotes
     * an unbind.
     */
    override fun notifyUnbindResult(companyId: String, code: Int) {
        val bundle = Bundle()
        val data: ChannelResponse = ChannelResponse(code, "", "")
        bundle.putString("company_id", companyId)
        bundle.putBoolean("type", false)
        bundle.putString("content", data.toJson())
        clients.forEach { entry ->
            entry.value.notifyEvent("notify_car_bind_or_unbind_event", null, bundle)
        }
    }

    override fun onActiveResult(carId: String, code: Int, result: Any?, errorMsg: String) {
        val bundle = Bundle()
        // The result JSON is given as the second ChannelResponse value and errorMsg as the third,
        // while notifyUnbindResult fills both with empty strings.
        val data: ChannelResponse = ChannelResponse(code, result.toJson(), errorMsg)
        bundle.putString("car_id", carId)
        bundle.putString("content", data.toJson())
        clients.forEach { entry ->
            entry.value.notifyEvent("notify_active_result", null, bundle)
        }
    }

    /**
     * This service takes no action on agreement results.
     */
    override fun notifyUserAgreementResult(result: Boolean) {
    }

    /**
     * Returns false for every verify request.
     */
    override fun notifyStartRequestVerify(request: VerifyRequest): Boolean {
        return false
    }

    /**
     * Returns false for every in-car control request.
     */
    override fun notifyStartControlInCarApp(request: ControlRequest): Boolean {
        return false
    }

    /**
     * Undoes the onCreate registrations: the manager observer, the running flag, the alert
     * handles, the fusion disposables, and finally the data listener, which is removed from its
     * list by hand. Each field is nulled afterwards.
     */
    override fun onDestroy() {
        super.onDestroy()
        LogUtils2.logInfo(TAG, "onDestroy")
        carStateManager.removeObserver(this@ControlExportedService)
        // 清除导出服务就绪标志
        CarLinkProcessManager.CarLinkProcessAccessor.getInstance()
            .clearRunningFlag(32)

        calnoMexDisposable?.dispose()
        calnoMexDisposable = null
        calnoMexObserver?.dispose()
        calnoMexObserver = null

        fusionHelperObserver?.dispose()
        fusionHelperObserver = null
        fusionStaticObserver?.dispose()
        fusionStaticObserver = null
        fusionDataListener?.let { CarFusionDataManager.carFusionDataListeners.remove(it) }
        fusionDataListener = null
    }

    /**
     * Each alert event is sent as JSON under one fixed key, with "{}" as the second argument to
     * every client.
     */
    private fun notifyCalnoMexEvent(event: CalnoMexEvent) {
        val bundle = Bundle()
        bundle.putString("CalnoMexManager.key_car_alert_event", event.toJson())
        LogUtils2.logDebugLong(TAG, "notifyCalnoMexEvent ${event.eventType} ${clients.keys}")
        clients.forEach { entry ->
            entry.value.notifyEvent(
                "CalnoMexManager.notifyCalnoMexEvent",
                "{}",
                bundle,
            )
        }
    }

    /**
     * The connection status is sent as its enum name and the flag as its integer value, so clients
     * must map both back themselves.
     */
    private fun notifyStatusChanges(
        remoteDeviceId: Int,
        flag: FlagValue<FusionFlag>,
        connectionStatus: ConnectionStatus,
    ) {
        val bundle = Bundle()
        bundle.putInt("deviceId", remoteDeviceId)
        bundle.putString("connectionStatus", connectionStatus.name)
        bundle.putInt("dataTypeFlag", flag.value)
        clients.forEach { entry ->
            entry.value.notifyEvent(
                "CarFusionDataManager.notifyStatusChanges",
                "{}",
                bundle,
            )
        }
    }

    /**
     * Sends the card update as JSON to every client, using the same "{}" second argument as the
     * other listener callbacks.
     */
    private fun notifyUpdateSeedlingCard(event: UpdateSeedlingCardEvent) {
        val bundle = Bundle()
        bundle.putString("CalnoMexManager.update_seedling_card_event", event.toJson())
        LogUtils2.logDebugLong(TAG, "notifyUpdateSeedlingCard $event ${clients.keys}")
        clients.forEach { entry ->
            entry.value.notifyEvent(
                "CalnoMexManager.notifyUpdateSeedlingCard",
                "{}",
                bundle,
            )
        }
    }

    /**
     * The changed fusion data is sent as JSON under "carFusionData", the same key used for
     * deletions; only the method name tells the two apart.
     */
    private fun notifyCarFusionDataChange(carFusionData: CarFusionData) {
        val bundle = Bundle()
        bundle.putString("carFusionData", carFusionData.toJson())
        clients.forEach { entry ->
            entry.value.notifyEvent(
                "CarFusionDataManager.notifyCarFusionDataChange",
                "{}",
                bundle,
            )
        }
    }

    /**
     * Deleted fusion data travels under the same "carFusionData" key as changes, with its own
     * method name.
     */
    private fun notifyCarFusionDataDeleted(carFusionData: CarFusionData) {
        val bundle = Bundle()
        bundle.putString("carFusionData", carFusionData.toJson())
        clients.forEach { entry ->
            entry.value.notifyEvent(
                "CarFusionDataManager.notify_car_fusion_deleted",
                "{}",
                bundle,
            )
        }
    }
}
