/*
 * A process-wide singleton that fronts the car processors: car info, car status, control status,
 * control, activation, account, SDK init and RKE. Most public entry points first check
 * isInitialized. When it is false they call initManager, and many of them then return an empty,
 * false or null result without doing the requested work. initManager runs once, only after the
 * user statement is accepted. It loads company info, error codes and the car cache, then releases
 * initLatch, which ensureInited waits on. Commands go from executeControl into a per-car,
 * per-instruction ControlJob run by controlProcessor. Results come back through
 * notifyControlResult and the other notify methods, which update the processors and then call
 * every registered CarCallback in observers. From construction on, skill execution statuses from
 * TORDERENControlSessionManager are collected and applied as car status updates.
 */
package com.heytap.opluscarlink.carcontrol.export

import app.CarStatusUtils
import app.carlink.WelvoFenManager
import carlink.CarKeyBroadcaster
import app.cache.JsonCacheManager
import carkey.BluetoothKey
import com.heytap.opluscarlink.R
import com.heytap.opluscarlink.carcontrol.inteligient.fluidcloud.SmartControlManager
import com.heytap.opluscarlink.carcontrol.utils.CarControlUtils
import com.heytap.opluscarlink.commonlayer.database.CarLinkDatabase
import com.heytap.opluscarlink.commonlayer.dcs.StatisticsUtils
import com.heytap.opluscarlink.commonlayer.sp.MultiProcessSpManager
import com.heytap.opluscarlink.commonlayer.utils.AppUtils
import com.oplus.carlink.data.companyinfo.CompanyInfoManager
import com.oplus.carlink.data.control.ControlFactory
import com.oplus.carlink.data.controlsdk.ControlSdkRepository
import com.oplus.carlink.data.errorcode.ErrorCodeManager
import com.oplus.carlink.data.torderen.TORDERENControlSessionManager
import com.oplus.carlink.data.torderen.TORDERENDigitalKeyManager
import com.oplus.carlink.data.torderen.TORDERENSkillConfigRepository
import com.oplus.carlink.data.torderen.hexToBytes
import com.oplus.carlink.data.torderen.isOnlySupportRke
import com.oplus.carlink.domain.entity.channel.ChannelControlResult
import com.oplus.carlink.domain.entity.channel.CommandCode
import com.oplus.carlink.domain.entity.channel.ControlCommand
import com.oplus.carlink.domain.entity.control.CarInfo
import com.oplus.carlink.domain.entity.control.CarInfoResult
import com.oplus.carlink.domain.entity.control.CarStatus
import com.oplus.carlink.domain.entity.control.CarStatusResult
import com.oplus.carlink.domain.entity.control.ActiveTask
import com.oplus.carlink.domain.entity.control.ControlTask
import com.oplus.carlink.domain.entity.control.CommandSource
import com.oplus.carlink.domain.entity.control.CompanyInfo
import com.oplus.carlink.domain.entity.control.ControlInstruction
import com.oplus.carlink.domain.entity.control.ControlRequest
import com.oplus.carlink.domain.entity.control.ControlResult
import com.oplus.carlink.domain.entity.control.ControlType
import com.oplus.carlink.domain.entity.control.TORDERENSkillConfig
import com.oplus.carlink.domain.entity.control.InstructionType
import com.oplus.carlink.domain.entity.control.PowerType
import com.oplus.carlink.domain.entity.control.ResultType
import com.oplus.carlink.domain.entity.control.VerifyRequest
import com.oplus.carlink.domain.entity.export.ExportCarStatus
import com.oplus.carlink.domain.exception.ApiException
import com.oplus.carlink.domain.utils.LogUtils2
import com.oplus.carlink.domain.utils.SpUtils
import com.oplus.carlink.utils.CarActivityUtils
import com.oplus.carlink.domain.entity.control.AuthResult
import com.oplus.carlink.data.torderen.TORDERENSkillConfigRepositoryImpl
import kotlinx.coroutines.SupervisorJob
import control.ControlJob
import app.carinfo.CarCallback
import carlink.oaf.discovery.DiscoverManager
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import org.torderen.android.digitalkey.RkeFunction
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicBoolean

class CarStateManager {

    /**
     * Created on first use, so CarStatusUtils.applicationContext is read when skills are first
     * saved, updated or deleted, not when the singleton is constructed.
     */
    private val skillConfigRepository: TORDERENSkillConfigRepository by lazy {
        TORDERENSkillConfigRepositoryImpl(CarStatusUtils.applicationContext)
    }

    /**
     * Starts at count 1. The first initManager that gets past its checks counts it down and then
     * sets it to null, so a later ensureInited skips the wait through the safe call.
     */
    private var initLatch: CountDownLatch? = CountDownLatch(1)
    /**
     * Property initializers run in declaration order, and several processors take earlier ones as
     * constructor arguments. Moving carInfoProcessor or controlStatusProcessor below their users
     * would pass null. Each processor also receives this before observers and rkeSdkProcessor
     * exist, so those must not be touched from a processor's constructor.
     */
    internal val carInfoProcessor = CarInfoProcessor(this)
    internal val controlStatusProcessor = ControlStatusProcessor(this)
    internal val carStatusProcessor = CarStatusProcessor(carInfoProcessor, controlStatusProcessor,this)
    private val activeCarProcessor = ActiveCarProcessor(controlStatusProcessor, carInfoProcessor,this)
    internal val controlProcessor = ControlProcessor(carInfoProcessor,this)
    private val carAccountProcessor = CarAccountProcessor(carInfoProcessor)
    internal val sdkInitProcessor = SdkInitProcessor(carInfoProcessor)
    /**
     * The gate checked by nearly every entry point. initManager flips it to true once with
     * compareAndSet, and nothing in this class sets it back.
     */
    internal val isInitialized = AtomicBoolean(false)

    /**
     * Every notify loop iterates a snapshot of this list. An observer may therefore remove itself
     * inside its own callback, as the one added by initObservers does, without disturbing the
     * loop. addObserver uses addIfAbsent, so the same instance is never stored twice.
     */
    internal val observers = CopyOnWriteArrayList<CarCallback>()

    /**
     * Declared after carStatusProcessor because it takes it as a constructor argument.
     */
    internal val rkeSdkProcessor = RkeSdkProcessor(carInfoProcessor, carStatusProcessor)

    companion object {

        private const val TAG = "CarStateManager"

        // The property getter would otherwise compile to getInstance(), which would clash on the
        // JVM with the @JvmStatic getInstance() below. Renaming the getter lets Java callers keep
        // using getInstance().
        @get:JvmName("instanceProp")
        val instance: CarStateManager by lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
            CarStateManager()
        }

        @JvmStatic
        fun getInstance(): CarStateManager = instance
    }

    /**
     * This block runs after all property initializers above, so controlProcessor already exists.
     * The contains check keeps it from being registered twice with VerifyManager.
     */
    init {
        val callbacks = VerifyManager.getInstance().listeners
        if (!callbacks.contains(controlProcessor)) {
            callbacks.add(controlProcessor)
        }

        // Collection runs in its own Default-dispatcher scope with a SupervisorJob that this class
        // never cancels, so it lasts as long as the singleton. The try/catch inside onEach
        // matters: an exception escaping the lambda would end the collection, and later statuses
        // would be lost.
        TORDERENControlSessionManager.skillStatusFlow
            .onEach { skillExecuteStatus ->
                try {
                    val carId = skillExecuteStatus.carId

                    // getCarInfoById returns null while the manager is not initialized, so
                    // statuses that arrive before init, or for unknown cars, are logged and
                    // dropped.
                    val carInfo = getCarInfoById(carId, null)
                    if (carInfo == null) {
                        LogUtils2.logDebugLong(TAG, "carInfo(${skillExecuteStatus.carId}) is null")
                        return@onEach
                    }

                    carStatusProcessor.updateCarStatus(carInfo, skillExecuteStatus)
                } catch (throwable: Throwable) {
                    LogUtils2.logErrorWithThrowable(TAG, "notifySkillStatusChanges onFailure", throwable)
                }
            }
            .launchIn(
                CoroutineScope(
                Dispatchers.Default + SupervisorJob()
            )
        )
    }

    /**
     * Checks whether the RKE function (and its action, when given as "function#action") matches the skill config.
     */
    fun matchRkeFunction(
        function: RkeFunction,
        config: TORDERENSkillConfig
    ): Boolean {
        // With "function#action", for example "12#3", the function id must equal "12" and at least
        // one of its RKE actions must have id "3". Any parts after the second are ignored. Without
        // a '#', split returns the whole string as its only element, so only the function id is
        // compared.
        val rkeFunctionIds = config.rkeFunctionId.split("#")
        return if (rkeFunctionIds.size >= 2) {
            val skillConfigFunctionId = rkeFunctionIds[0]
            val skillConfigActionId = rkeFunctionIds[1]
            function.functionId == skillConfigFunctionId && function.rkeActions.any { rkeAction ->
                rkeAction.actionId == skillConfigActionId
            }
        } else {
            function.functionId == config.rkeFunctionId
        }
    }

    fun confirmAuthorization(companyId: String): Flow<AuthResult> {
        try {
            // The accept code 1 is sent first. A failure there is only logged, and the
            // authorization flow is returned either way.
            carAccountProcessor.getOrCreateRepository(companyId).sendAuthResult(1)
        } catch (e: Exception) {
            LogUtils2.logErrorWithTag("CarAccountProcessor", "auth result with error : " + e.message)
        }
        return carAccountProcessor.confirmAuthorization(companyId)
    }

    fun rejectAuthorization(companyId: String) {
        try {
            // Sends the reject code -1. Unlike confirmAuthorization, it returns nothing for the
            // caller to follow.
            carAccountProcessor.getOrCreateRepository(companyId).sendAuthResult(-1)
        } catch (e: Exception) {
            LogUtils2.logErrorWithTag("CarAccountProcessor", "auth result failed with error : " + e.message)
        }
    }

    /**
     * Get cars list.
     *
     * @return List of car info.
     */
    fun getCarInfoList(): List<CarInfo> {
        // Before init, this starts initialization and returns an empty list, so callers see no
        // cars until init has run.
        if (!isInitialized.get()) {
            initManager()
            return emptyList()
        }

        carInfoProcessor.ensureLoaded()
        // Returns a new list holding the cached CarInfo objects, so callers can change the list
        // without touching the cache. The elements themselves are shared.
        return ArrayList(carInfoProcessor.cachedCarInfoList)
    }

    /**
     * Syncs the given car (all cars when null); the result reaches the car-info observers.
     */
    fun getCarList(carId: String?) {
        // Nothing is returned here; the synced data reaches callers only through onCarInfoChange
        // on the observers.
        if (!isInitialized.get()) {
            initManager()
            return
        }
        carInfoProcessor.updateCarInfo(carId)
    }

    /**
     * Add car info to the database.
     *
     * @param carInfo car info.
     */
    suspend fun addCarInfoToDb(carInfo: CarInfo): Boolean {
        // Returns false without saving while uninitialized. Otherwise the result is whether the
        // stored car could be made the current car.
        if (!isInitialized.get()) {
            initManager()
            return false
        }

        val carList: List<CarInfo> = listOf(carInfo)
        carInfoProcessor.saveOrUpdateCarInfoIntoDb(carList)
        // The cache is read again so that the car just stored can become the current one.
        carInfoProcessor.loadCarInfoFromDb()
        return carInfoProcessor.setCurrentCarById(carInfo.carId)
    }

    /**
     * Unbind car with car id.
     *
     * @param carId car id.
     */
    suspend fun unbindCar(carId: String): Boolean {
        if (!isInitialized.get()) {
            initManager()
            return false
        }
        // An RKE car is also unbound in the RKE SDK, and its stored RKE instructions are deleted.
        // After that, every car gets its skill configs removed, and the result comes from removing
        // the car info.
        if(ControlType.RKE.type == carInfoProcessor.getControlTypeByCarId(carId)) {
            rkeSdkProcessor.rkeSdk.unbind(carId)
            CarLinkDatabase.getInstance(CarStatusUtils.applicationContext)
                .rkeInstructionDao().deleteRkeInstruction(carId)
            LogUtils2.logDebugLong("RkeSdkProcessor","unBindCar ,digitalKeyId :$carId")
        }
        skillConfigRepository.deleteSkillConfigs(carId)
        return carInfoProcessor.removeCarInfoByCarId(carId)
    }

    fun unbindCarAsync(carId: String): Boolean {
        if (!isInitialized.get()) {
            initManager()
            return false
        }
        // Only the car info is removed, on the processor's IO dispatcher. The method returns true
        // once the removal has been launched, before it finishes, and it does none of the RKE or
        // skill-config cleanup that unbindCar does.
        CoroutineScope(carInfoProcessor.ioDispatcher).launch {
            carInfoProcessor.removeCarInfoByCarId(carId)
        }
        return true
    }

    fun onCarRemoved(carId: String?) {
        if (!isInitialized.get()) {
            initManager()
            return
        }
        // The lookup below reads whatever the cache holds at that moment. Only when the car is
        // still found and is RKE is its RKE status refreshed.
        carInfoProcessor.updateCarInfo(carId)

        getCarInfoById(carId, null)?.let { carInfo ->
            if (carInfo.isRke()) {
                rkeSdkProcessor.refreshRkeStatus(carInfo.carId)
            }
        }
    }

    /**
     * Update car status.
     *
     * @param carId car id.
     */
    fun updateCarStatus(carId: String) {
        if (!isInitialized.get()) {
            initManager()
            return
        }

        // getCarInfoList loads the cache if needed and returns a copy, so this check sees every
        // known car.
        if (getCarInfoList().any {
                it.isRke() && it.carId == carId
        }) {
            rkeSdkProcessor.refreshRkeStatus(carId)
            // For RKE cars the SDK reports vehicle status through a callback. The callback looks
            // the car up by the id carried in the status and pushes it into carStatusProcessor,
            // and it does nothing when that car is no longer cached.
            rkeSdkProcessor.rkeSdk.getVehicleStatus(
                carId,
                VehicleStatusCallback(carId) { carStatus: CarStatus ->
                    getCarInfoById(carStatus.carId, null)?.let { carInfo ->
                        carStatusProcessor.updateCarStatus(carInfo, carStatus)
                    }
                }
            )
        }

        // The generic refresh runs for every car, including RKE cars that were also queried
        // through the SDK above.
        CoroutineScope(carStatusProcessor.dispatcher).launch {
            carStatusProcessor.refreshCarStatus(carId)
        }
    }

    /**
     * Adds a one-shot observer and then asks for all cars to be synced. The resulting
     * onCarInfoChange refreshes the status of the current car. Each call adds a new anonymous
     * instance, so addIfAbsent does not merge them.
     */
    fun initObservers() {
        addObserver(object : CarCallback {
            override fun onControlResult(carId: String, result: Int, instruction: ControlResult?, errMsg: String) {
            }

            override fun onControlResult(carId: String, result: Int, instruction: ChannelControlResult?, status: Any?, errMsg: String) {
            }

            @Deprecated("Will be removed.")
            override fun onCarStatusChange(carId: String, result: Int, status: CarStatusResult?, errMsg: String) {
            }

            override fun onCarStatusChange(carId: String, result: Int, exportCarStatus: ExportCarStatus?, status: Any?, errMsg: String) {
            }

            override fun notifyBindResult(result: Int, companyId: String, carId: String) {
            }

            override fun notifyUnbindResult(carId: String, result: Int) {
            }

            override fun notifyStartRequestVerify(request: VerifyRequest): Boolean {
                return false
            }

            override fun notifyUserAgreementResult(isAgree: Boolean) {
            }

            override fun notifyStartControlInCarApp(request: ControlRequest): Boolean {
                return false
            }

            override fun notifyActiveTask(carId: String, task: ActiveTask) {
            }

            override fun replyControlTask(carId: String, result: Int, task: ControlTask) {
            }

            override fun onActiveResult(carId: String, result: Int, status: Any?, errMsg: String) {
            }

            override fun onCarInfoChange(result: Int, info: CarInfoResult?, errMsg: String) {
                // A null result or an empty list refreshes nothing, and only cars flagged as
                // current are refreshed.
                for (car in info?.mCarInfoList ?: emptyList()) {
                    if (car.isCurrentCar()) {
                        updateCarStatus(car.carId)
                    }
                }

                // The observer removes itself whatever the result was, so it reacts to exactly one
                // car-info change.
                removeObserver(this)
            }
        })

        carInfoProcessor.updateCarInfo(null)
    }

    /**
     * Save car info.
     *
     * @param carInfo car info.
     * @return the saved car info.
     */
    @Throws(ApiException::class)
    suspend fun saveCarInfo(carInfo: CarInfo): CarInfo {
        // Throws ApiException 6003 when no cloud config is found for the car, before anything is
        // stored.
        val config =
            carInfoProcessor.loadCloudCarInfo(carInfo)
                ?: throw ApiException(6003, "", "config is null")
        // Each instruction of the cloud config takes the display name of the TORDEREN skill with
        // the same instruction, when that name is not blank. Otherwise it keeps its own name.
        config.instructionList.forEach {
            val instruction = it
            val findConfig =
                config.torderenSkillInfoList?.find { skill -> skill.instruction == instruction.instruction }
            if (findConfig != null && findConfig.displayName.isNotBlank()) {
                instruction.name = findConfig.displayName
            }
        }
        val realCarInfo = CarControlUtils.convertCarInfoList(carInfo, config)
        // Skills are kept only when the vehicle profile offers a matching RKE function
        // (matchRkeFunction) or a remote function with the same name. Any failure here, including
        // a null profile turned into an exception by !!, is logged. The skill list and powerType
        // then stay as convertCarInfoList produced them.
        try {
            val carId = carInfo.carId
            val vin = carId.hexToBytes()
            val vehicleProfile = TORDERENDigitalKeyManager.getVehicleProfile(vin)!!
            realCarInfo.torderenSkillInfoList = realCarInfo.torderenSkillInfoList.filter { skillConfig ->
                vehicleProfile.rkeFunctions.any { function ->
                    matchRkeFunction(function, skillConfig)
                } || vehicleProfile.remoteFunctions.any { function ->
                    skillConfig.remoteFunctionName == function.functionName
                }
            }
            // A profile power type equal to PowerType.OTHER is stored as pure electric. Every
            // other value is kept as its string form.
            realCarInfo.powerType =
                if (vehicleProfile.powerType.toString() == PowerType.OTHER.type) {
                    PowerType.PURE_ELECTRIC.type
                } else {
                    vehicleProfile.powerType.toString()
                }
        } catch (throwable: Throwable) {
            LogUtils2.logDebugWithThrowable(TAG, "getVehicleProfile onFailure", throwable)
        }
        // The image comes from the caller's car info, not from the converted one.
        realCarInfo.image = carInfo.image
        val carInfoList: ArrayList<CarInfo> = arrayListOf(realCarInfo)
        val isSave = carInfoProcessor.saveOrUpdateCarInfoIntoDb(carInfoList)
        // Skill configs are written before isSave is checked. A failed car save throws only after
        // this write.
        skillConfigRepository.saveSkillConfigs(realCarInfo.carId, realCarInfo.torderenSkillInfoList)

        if (!isSave) {
            throw ApiException(6003, "save error", "")
        }

        LogUtils2.logDebugLong(TAG, "realCarInfo: $realCarInfo")

        // The saved car becomes the current car before its first status is built.
        carInfoProcessor.setCurrentCarById(realCarInfo.carId)

        // Builds an initial status: active, with the RKE-only flag, and each skill's instruction
        // available with value 0. Bluetooth control is supported when any skill has a non-blank
        // RKE function id, and it starts disconnected. runCatching swallows failures here, so the
        // saved car is still returned.
        runCatching {
            val status = CarStatus(realCarInfo.carId)
            status.setActive(true)
            val onlySupportRke = isOnlySupportRke(realCarInfo.carId)
            status.setIsOnlySupportRke(onlySupportRke)
            val instructionList = ArrayList<ControlInstruction>()
            for (skillConfig in realCarInfo.torderenSkillInfoList) {
                val controlInstruction =
                    ControlInstruction(carInfo.carId, skillConfig.instruction, 0)
                instructionList.add(controlInstruction)
            }
            status.setAvailableControlInstructions(instructionList)
            val hasBtInstruction =
                realCarInfo.torderenSkillInfoList.any { !it.rkeFunctionId.isBlank() }
            status.setSupportBluetoothControl(hasBtInstruction)
            status.setBluetoothConnected(false)
            carStatusProcessor.updateCarStatus(realCarInfo, status)
        }

        return realCarInfo
    }

    fun executeControl(
        controlCommand: ControlCommand,
        source: CommandSource,
        isEdit: Boolean = true,
        device: String = "PHONE",
        modelCode: String? = null
    ): Boolean {
        if (!isInitialized.get()) {
            initManager()
            return false
        }

        // commandCode must not be empty, because first() throws on an empty collection. Only the
        // first command code is checked and used below.
        val commandCode: CommandCode = controlCommand.commandCode.first()
        if (commandCode.commandKey == null || commandCode.commandValue == null) {
            LogUtils2.logErrorWithTag(TAG, "controlCommand is not valid,just return!")
            return false
        }
        // 通过指令中的“AC_TEMP”来判断是否是空调
        if (controlCommand.commandCode.first().commandKey == InstructionType.AC_TEMP.instructionName) {

            // For this instruction the smart control flags record whether the command came from a
            // suggestion or from a timeout auto-close. A statistics event is uploaded only when
            // the car is known.
            val smartController = SmartControlManager.getInstance()
            smartController.isBreenoSuggest.set(source == CommandSource.SOURCE_BREENO_SUGGEST)
            smartController.isAutoClose.set(source == CommandSource.SOURCE_TIME_OUT_AUTO_CLOSE)

            val carInfo = getCarInfoById(controlCommand.carId, null)

            if (carInfo != null) {
                val carId = controlCommand.carId
                val companyId = carInfo.companyId
                val action = controlCommand.commandCode.first().commandValue
                val commandSource = source.source
                val eventMap = HashMap<String, String>()
                eventMap["company_id"] = companyId ?: ""
                eventMap["car_id"] = carId ?: ""
                eventMap["smart_control_action"] = action
                eventMap["smart_control_source"] = commandSource
                StatisticsUtils.upload("3039613", "303961303", eventMap)
            }
        }

        // 智能控车谁触发的标记
        AppUtils.commandSource = source.source

        LogUtils2.logDebugLong("ControlProcessor", "on control: $controlCommand, $source")
        // Only the first converted instruction is executed.
        val controlInstructions = controlCommand.toControlInstruction()
        if (controlInstructions.isNullOrEmpty()) {
            LogUtils2.logErrorWithTag("ControlProcessor", "controlCommand is null or empty.")
            return false
        }
        val controlInstruction = controlInstructions[0]
        val instructionName = controlInstruction.instruction
        if (instructionName == null) {
            LogUtils2.logInfo("ControlProcessor", "inst should not be null")
            return false
        }
        val carId = controlCommand.carId
        val currentJobs = controlProcessor.jobsByCarId[carId]
        // A second request for an instruction that is already running on the same car cancels the
        // older job, so the newest request wins.
        if (currentJobs != null && currentJobs.containsKey(instructionName)) {
            LogUtils2.logInfo("ControlProcessor", "Current instance is running, clear current running job.")
            controlProcessor.cancelJob(carId, instructionName)
        }
        val carInfo = controlProcessor.carInfoProcessor.getCarInfoById(carId, null)
        if (carInfo == null) {
            LogUtils2.logErrorWithTag("ControlProcessor", "Car info is null when control.")
            return false
        }
        // Without feature 2, any other instruction still running for this car blocks the new one.
        // A toast is shown and true is returned even though no job is started.
        if (!carInfo.isFeatureSupport(2)) {
            val runningInstructions = controlProcessor.jobsByCarId[carId]
            if (!runningInstructions.isNullOrEmpty()) {
                LogUtils2.logErrorWithTag("ControlProcessor", "FEATURE_SUPPORT_MULTIPLE_CONTROL")
                CarStatusUtils.showToast(
                    CarStatusUtils.applicationContext.getString(R.string.not_support_multi_instruction)
                )
                return true
            }
        }
        // The command key must appear in the car's own instruction list. A key the car does not
        // list returns false.
        val carInstruction = carInfo.instructionList.filter {
            it.instruction == controlCommand.commandCode.first().commandKey
        }.firstOrNull()
        if (carInstruction == null) {
            LogUtils2.logInfo("ControlProcessor", "instruction should not be null")
            return false
        }
        LogUtils2.logDebugLong("ControlProcessor", "instruction.link: " + carInstruction.link)
        // The control channel is chosen from the car's control type and company. A null from
        // ControlFactory ends the call with false.
        val controlType = ControlType.parse(carInfo.controlType)
        val control = ControlFactory.create(controlType, carInfo.companyId)
        if (control == null) {
            LogUtils2.logErrorWithTag("ControlProcessor", "Control is null when executing command.")
            return false
        }
        // When given, the model code is appended directly to the source string, for example source
        // "A" with modelCode "B" gives "AB".
        val commandSource = if (modelCode != null) {
            source.source + modelCode
        } else {
            source.source
        }
        val eventMap = HashMap<String, String>()
        eventMap["company_id"] = carInfo.companyId
        eventMap["car_id"] = carInfo.carId
        eventMap["key_operating_position"] = commandSource
        eventMap["key_command_name"] = controlInstruction.instruction
        eventMap["key_transmission_channel"] = controlType.name
        eventMap["key_operation"] = controlInstruction.instructionValue
        StatisticsUtils.upload("3039607", "303960706", eventMap)

        val controlCarId = carInfo.carId
        // A rendezvous channel has no buffer, so a send inside handleControl3 waits until a
        // receiver takes the value.
        val resultChannel = Channel<String>(Channel.RENDEZVOUS)
        // The listener is set before the job starts, so messages produced by this command reach a
        // callback bound to this car, source, instruction, edit flag and device.
        control.setMessageListener(
            HandleControlCallback(controlProcessor, carInfo, source, controlInstruction, isEdit, device)
        )
        val controlJob = ControlJob(System.currentTimeMillis())
        // Registration is synchronized on the outer map, so two callers for the same car cannot
        // each create a fresh per-instruction map and lose the other's job. The job is stored
        // before it is launched, so a concurrent request already sees this instruction as running.
        synchronized(controlProcessor.jobsByCarId) {
            val runningInstructions = controlProcessor.jobsByCarId[controlCarId]
            if (runningInstructions != null) {
                runningInstructions[controlInstruction.instruction] = controlJob
            } else {
                val instructionJobs = ConcurrentHashMap<String, ControlJob>()
                instructionJobs[controlInstruction.instruction] = controlJob
                controlProcessor.jobsByCarId[controlCarId] = instructionJobs
            }
        }
        // mainJob is kept on the ControlJob so that controlProcessor.cancelJob can stop it. The
        // returned true means the command was launched, not that it succeeded.
        controlJob.mainJob = CoroutineScope(Dispatchers.IO).launch {
            controlProcessor.handleControl3(
                controlInstruction,
                carInstruction,
                carInfo,
                controlCarId,
                source,
                control,
                controlJob,
                resultChannel
            )
        }
        return true
    }


    /**
     * Activate the car with the given car id.
     *
     * @param carId car id.
     */
    fun activeCar(carId: String): Boolean {
        if (!isInitialized.get()) {
            initManager()
            return false
        }

        LogUtils2.logDebugLong("ActiveCarProcessor", "Active car")
        val carInfo = activeCarProcessor.carInfoProcessor.getCarInfoById(carId, null)
        if (carInfo == null) {
            LogUtils2.logErrorWithTag("ActiveCarProcessor", "Car info is null when active car.")
            return false
        }
        val controlType = ControlType.parse(carInfo.controlType)
        val control = ControlFactory.create(controlType, carInfo.companyId)
        if (control == null) {
            LogUtils2.logErrorWithTag("ActiveCarProcessor", "Control is null when active car.")
            return false
        }
        // activeCarProcessor holds a single job, so starting an activation for any car cancels the
        // one still in progress.
        activeCarProcessor.job?.cancel()
        activeCarProcessor.job = CoroutineScope(Dispatchers.IO).launch {
            activeCarProcessor.onActiveCar(carId, control, carInfo)
        }
        return true
    }

    /**
     * Notify car status change.
     *
     * @param carId car id.
     * @param resultCode result code.
     * @param carStatusResult car status result.
     * @param msg message.
     */
    @Deprecated("Will be removed.")
    fun notifyCarStatusChange(
        carId: String,
        resultCode: Int,
        carStatusResult: CarStatusResult?,
        msg: String?
    ) {
        // Each observer gets its own copy, made by a JSON round trip, so one observer cannot
        // change what another sees. A blank JSON string or a failed parse returns from the method,
        // and the remaining observers are not called.
        for (observer in observers) {
            val jsonString = JsonCacheManager.toJson(carStatusResult)
            val deepCopyResult = if (jsonString.isBlank()) {
                null
            } else {
                JsonCacheManager.fromJson(
                    CarStatusResult::class.java,
                    jsonString
                )
            }

            if (deepCopyResult == null) {
                LogUtils2.logErrorWithTag(TAG, "Result is null when deep copy result.")
                return
            }

            observer.onCarStatusChange(carId, resultCode, deepCopyResult, msg ?: "")
        }
    }

    /**
     * Return car status.
     *
     * @param carId car id.
     */
    fun getCarStatus(carId: String): ExportCarStatus {
        LogUtils2.logDebugLong(TAG, "getCarStatus:$carId")
        // Unlike most entry points, this continues after starting initialization and asks the
        // processor for a status anyway.
        if (!isInitialized.get()) {
            initManager()
        }
        return carStatusProcessor.getExportCarStatus(carId)
    }

    /**
     * Get cached car status.
     *
     * @return Cached car status.
     */
    fun getCarStatusCached(carId: String): CarStatus? {
        LogUtils2.logDebugLong(TAG, "getCarStatus:$carId")
        if (!isInitialized.get()) {
            initManager()
        }
        var status: CarStatus? = null
        // Only cars present in the car cache are looked up. The cached statuses are reloaded
        // before the map is read, and null comes back for unknown cars or cars with no status.
        if (!carStatusProcessor.carInfoProcessor.containsCarInfo(carId, null)) {
            LogUtils2.logDebugLong("CarStatusProcessor", "The given car id not contains in cache.")
        } else {
            carStatusProcessor.loadCachedStatus()
            status = carStatusProcessor.carStatusMap[carId]
        }
        return status
    }

    /**
     * Get car info by car id.
     *
     * @param carId car id.
     * @return car info.
     */
    fun getCarInfoById(carId: String?, source: String? = null): CarInfo? {
        LogUtils2.logDebugLong(TAG, "getCarInfoById:" + carId)
        // Returns null before init, so a first call only starts initialization.
        if (!isInitialized.get()) {
            initManager()
            LogUtils2.logDebugLong(TAG, "getCarInfoById:$carId !isInitial")
            return null
        }
        return carInfoProcessor.getCarInfoById(carId, source)
    }

    /**
     * Get default car info.
     *
     */
    fun getDefaultCarInfo(): CarInfo? {
        // Continues after starting initialization, so the result depends on what the processor
        // already holds.
        if (!isInitialized.get()) {
            initManager()
        }
        return carInfoProcessor.getCurrentCar()
    }

    /**
     * Get car info by car id or default car info.
     *
     * @param carId car id.
     * @return car info.
     */
    fun getCarInfoOrDefault(carId: String?): CarInfo? {
        LogUtils2.logDebugLong(TAG, "getCarInfoOrDefault:$carId,isInitial:${isInitialized.get()}")
        if (!isInitialized.get()) {
            initManager()
        }
        // A null or empty id falls back to the current car. A real id first makes sure the cache
        // is loaded and gets null when the car is unknown.
        return if (carId.isNullOrEmpty()) {
            carInfoProcessor.getCurrentCar()
        } else {
            carInfoProcessor.ensureLoaded()
            carInfoProcessor.getCarInfoById(carId, null)
        }
    }

    /**
     * Init the manager once the user statement is agreed.
     *
     */
    fun initManager() {
        LogUtils2.logDebugLong(TAG, "initManager isInitial:${isInitialized.get()}")
        // Need agree personal information statement
        if (!MultiProcessSpManager.getInstance().isStatementAcceptedDefault()) {
            LogUtils2.logWarning(TAG, "Not agree user statement")
            return
        }
        // The flag is set before the loads below, so calls made while loading see the manager as
        // initialized, and only the first caller runs them.
        if (!isInitialized.compareAndSet(false, true)) {
            return
        }
        LogUtils2.logInfo(TAG, "initManager")

        // Load company info list and error code
        CompanyInfoManager.getInstance().loadCompanyInfo()
        ErrorCodeManager.getInstance().loadErrorCode()

        // The car cache is loaded synchronously. initSp runs on IO only when no saved car list
        // exists.
        carInfoProcessor.loadCarInfoFromDb()
        if (CarActivityUtils.getSavedCarList().isEmpty()){
            CoroutineScope(carInfoProcessor.ioDispatcher).launch {
                carInfoProcessor.initSp()
            }
        }

        carAccountProcessor.initProcessor()

        // The latch is released only after all loads above have been started, so ensureInited
        // callers wake up at that point.
        initLatch?.countDown()
        initLatch = null
    }

    /**
     * Car unbind from self-mobile
     *
     * @param resultCode result code.
     * @param companyId company id.
     * @param carId car id
     */
    fun onCarUnbind(resultCode: Int, companyId: String?, carId: String) {
        LogUtils2.logDebugLong(TAG, "onCarUnbind $carId")
        // An empty car id with a company id removes every key of that company that has
        // fromCarControl set. Keys without that flag are left alone. The devices are unregistered
        // from discovery and the unbind broadcast is sent before the keys are removed.
        if (carId.isEmpty() && !companyId.isNullOrEmpty()) { //Car id is empty, unbind all self-mobile keys of the company
            val welvoFenList: ArrayList<BluetoothKey> = ArrayList()

            for (welvoFen in WelvoFenManager.getInstance(
                CarStatusUtils.applicationContext
            ).getKeysByCompany(companyId)
            ) {
                if (welvoFen.fromCarControl) {
                    welvoFenList.add(welvoFen)
                }
            }

            DiscoverManager.getInstance(CarStatusUtils.applicationContext).unregisterDevices(welvoFenList)
            CarKeyBroadcaster.getInstance(CarStatusUtils.applicationContext)
                .sendUnbindBroadcast(welvoFenList)
            for (welvoFen in welvoFenList) {
                WelvoFenManager.getInstance(CarStatusUtils.applicationContext).removeKey(
                    welvoFen.carId
                )
            }
        } else { //Only remove the key with carId (device id).
            val welvoFen = WelvoFenManager.getInstance(
                CarStatusUtils.applicationContext
            ).getKey(carId)
            // A single key is handled only when it exists and came from car control. With an empty
            // car id and no company id, getKey is still called with the empty id.
            if (welvoFen != null && welvoFen.fromCarControl) {
                DiscoverManager.getInstance(CarStatusUtils.applicationContext).unregisterDevices(
                    listOf(welvoFen)
                )
                CarKeyBroadcaster.getInstance(CarStatusUtils.applicationContext)
                    .sendUnbindBroadcast(
                        listOf(
                            welvoFen
                        )
                    )

                WelvoFenManager.getInstance(CarStatusUtils.applicationContext).removeKey(
                    carId
                )
            }
        }
        // Adds a one-shot observer and resyncs all cars after the keys are gone.
        initObservers()

        // The unbind result goes back to the company's repository as a JSON Result only when a
        // company id is known.
        if (companyId != null) {
            val repository = carAccountProcessor.getOrCreateRepository(companyId)
            val resultJson = com.google.gson.Gson().toJson(
                com.oplus.carlink.domain.entity.control.Result(resultCode, ResultType.UNBIND, "on unbind")
            )
            repository.remoteCall(ControlSdkRepository.CallbackType.RESULT, resultJson)
        }

        // Result code 0 is counted as success, and any other code as failure.
        if (resultCode == 0) {
            StatisticsUtils.BindStatistics.uploadBindResult(
                "success",
                companyId ?: "",
                carId
            )
        } else {
            StatisticsUtils.BindStatistics.uploadBindResult("fail", companyId ?: "", carId)
        }
        for (observer in observers) {
            observer.notifyUnbindResult(companyId ?: "", resultCode)
        }
    }

    fun notifyChannelControlResult(
        carId: String,
        resultCode: Int,
        channelResult: ChannelControlResult?,
        data: Any?,
        msg: String
    ) {
        observers.forEach { observer ->
            observer.onControlResult(carId, resultCode, channelResult, data, msg)
        }
    }

    fun notifyControlResult(
        carId: String,
        resultCode: Int,
        controlResult: ControlResult,
        msg: String
    ) {
        controlStatusProcessor.apply {
            // Results for cars or commands that are not tracked as executing skip only this block.
            // The status push and the observer calls below still run, because return@apply leaves
            // only the apply lambda.
            val instructionResultMap = executingInstructions[carId]
            if (instructionResultMap == null) {
                LogUtils2.logDebugLong(
                    "ControlStatusProcessor",
                    "Can't find the map when receive control result."
                )
                return@apply
            }
            val command = controlResult.command
            val executingInstruction = instructionResultMap[command]
            if (executingInstruction == null) {
                LogUtils2.logDebugLong("ControlStatusProcessor", "Executing instruction not found for: " + command)
                return@apply
            }

            // Any pending job for this command is cancelled before its status is changed.
            pendingJobs[command]?.cancel()

            if (resultCode == 0) {
                val currentActual = executingInstruction.status
                // The status is changed in place, with no query to the car. For example, a status
                // of 2 becomes 1 and any value other than 2 or 3 is kept as it is.
                val newActualStatus = when (currentActual) {
                    2 -> 1   // 当前如果是 2，设置结果为 1
                    3 -> 0   // 当前如果是 3，设置结果为 0
                    else -> executingInstruction.status
                }
                executingInstruction.status = newActualStatus
                LogUtils2.logDebugLong(
                    "ControlStatusProcessor",
                    "Control success, set instruction $command to target status: $newActualStatus " +
                            "(passive update, no query)"
                )
            } else {
                // On failure the command stops being tracked, and the car's map is dropped once
                // its last command is gone.
                instructionResultMap.remove(command)
                if (instructionResultMap.isEmpty()) {
                    executingInstructions.remove(carId)
                    LogUtils2.logDebugLong("ControlStatusProcessor", "Instruction map is empty, remove it.")
                }
            }
        }

        carStatusProcessor.apply {
            // The export status is pushed with code 0 whatever the control result was.
            val carStatus = getExportCarStatus(carId)
            LogUtils2.logDebugLong("CarStatusProcessor", "notifyCachedCarStatus:$carId")
            notifyStatusChanged(
                carId,
                0,
                carStatus,
                null,
                ""
            )

            // After a failed command, a refresh is started to read the car's actual state again.
            if (resultCode != 0) {
                CoroutineScope(dispatcher).launch {
                    refreshCarStatus(carId)
                }
            }
        }

        // Observers hear about the control result last, after the status pushes above.
        for (observer in observers) {
            observer.onControlResult(carId, resultCode, controlResult, msg)
        }
    }


    /**
     * A successful activation brings the car's status with it: it is pushed to the observers
     * like a refreshed status.
     */
    fun handleActiveStatus(exportCarStatus: ExportCarStatus, carId: String, code: Int) {
        carStatusProcessor.dispatchCarStatus(carId, code, exportCarStatus, null, "")
    }

    /**
     * Whether any car of the company is bound; read from the car store.
     */
    fun hasCarBinding(companyId: String): Boolean = carInfoProcessor.isAuthByCompanyId(companyId)

    /**
     * Whether the car is bound under the company.
     */
    fun isCarBindingInCurrentCompany(carId: String, companyId: String): Boolean =
        carInfoProcessor.containsCarInfo(carId, companyId)

    /**
     * Passes a car-info change from CarInfoProcessor on to every observer.
     */
    fun onCarInfoChange(code: Int, carInfoResult: CarInfoResult, msg: String) {
        for (observer in observers) {
            observer.onCarInfoChange(code, carInfoResult, msg)
        }
    }

    fun addObserver(observer: CarCallback) {
        observers.addIfAbsent(observer)
    }

    fun removeObserver(observer: CarCallback) {
        observers.remove(observer)
    }

    /**
     * initManager returns early while the statement is not accepted, which leaves the latch in
     * place, so this wait then runs until the timeout. After a completed init the latch is null
     * and there is no wait.
     */
    fun ensureInited(waitInitMills: Long) {
        try {
            if (!isInitialized.get()) {
                initManager()
            }
            initLatch?.await(waitInitMills, TimeUnit.MILLISECONDS)
        } catch (error: InterruptedException) {
            LogUtils2.logErrorWithThrowable(TAG, "ensureInited error", error)
        }
    }

    /**
     * Get CompanyInfo By Company-Id
     */
    fun getCompanyInfo(companyId: String): CompanyInfo? {
        if(!isInitialized.get()) {
            initManager()
            return null
        }
        LogUtils2.logDebugLong(TAG, "getCompanyInfo:$companyId")
        // runBlocking blocks the calling thread until the suspend lookup returns.
        return runBlocking {
            CompanyInfoManager.getInstance().getCompanyInfo(companyId)
        }
    }

    fun getCompanyInfoByWaitInit(companyId: String): CompanyInfo?  {
        val waitInitMills = 2000L
        // Waits up to 2000 ms for init inside runBlocking, then queries even if init has not
        // finished.
        return runBlocking {
            ensureInited(waitInitMills)
            CompanyInfoManager.getInstance().getCompanyInfo(companyId)
        }
    }

    fun getCompanyInfoList(waitMillis: Long): List<CompanyInfo> {
        // The wait uses the caller's timeout and blocks the thread. The list is read afterwards
        // even when the wait timed out.
        ensureInited(waitMillis)
        return runBlocking {
            CompanyInfoManager.getInstance().getCompanyInfoList()
        }
    }

    suspend fun syncAllCarInfo(carList: List<CarInfo>): List<CarInfo> {
        // The input CarInfo objects are changed in place and returned. A car with no cloud config
        // is passed through unchanged through return@map.
        val conversionCarList: List<CarInfo> = carList.map {
            val carInfo = it
            val realCarInfo =
                carInfoProcessor.loadCloudCarInfo(carInfo)
                    ?: return@map carInfo
            carInfo.setInstructionList(realCarInfo.instructionList)
            carInfo.setBluetoothSkillInfoList(realCarInfo.bluetoothSkillInfoList)
            carInfo.setCode2MessageList(realCarInfo.code2MessageList)
            carInfo.feature = realCarInfo.feature

            // For TORDEREN cars the skills are filtered by the vehicle profile and the car's cached
            // remote functions entry is cleared. A profile failure leaves the skill list as it
            // was.
            if (carInfo.isTORDERENType) {
                try {
                    val carId = carInfo.carId
                    val vin = carId.hexToBytes()
                    // The !! turns a null profile into an exception, which the catch below logs.
                    // The car then keeps the instruction data copied above and its old skill list.
                    val vehicleProfile = TORDERENDigitalKeyManager.getVehicleProfile(vin)!!
                    val skillList = realCarInfo.torderenSkillInfoList.filter { skillConfig ->
                        vehicleProfile.rkeFunctions.any { function ->
                            matchRkeFunction(function, skillConfig)
                        } || vehicleProfile.remoteFunctions.any { function ->
                            skillConfig.remoteFunctionName == function.functionName
                        }
                    }
                    LogUtils2.logDebugLong(TAG, "skillInfo: $skillList")
                    carInfo.setTorderenSkillInfoList(skillList)
                    skillConfigRepository.updateCarSkillConfigs(
                        carInfo.carId,
                        ArrayList(skillList)
                    )
                    SpUtils.remove(
                        CarStatusUtils.applicationContext,
                        "sp_name_remote_control_functions",
                        carInfo.carId
                    )
                } catch (throwable: Throwable) {
                    LogUtils2.logDebugWithThrowable(TAG, "getVehicleProfile onFailure", throwable)
                }
            }
            carInfo
        }
        // The database is written only when there is at least one car. An empty input list is
        // returned without touching it.
        if (conversionCarList.isNotEmpty()) {
            LogUtils2.logDebugLong(TAG, "saveOrUpdateCarInfoInToDb " + conversionCarList.size)
            carInfoProcessor.saveOrUpdateCarInfoIntoDb(conversionCarList)
        }
        return conversionCarList
    }

}
