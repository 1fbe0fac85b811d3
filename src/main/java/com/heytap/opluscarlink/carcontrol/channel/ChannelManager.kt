/*
 * Bridges quick app card channels and the car state manager: messages arriving on a channel are
 * decoded by their code into manager calls, and manager callbacks are turned into coded JSON
 * messages dispatched through the ChannelSender. The sender's cursor holds the open channels and
 * decides whether this object stays registered as a manager observer. The channels list holds the
 * channels that reported a shown card; while it is empty, car info, car status and activation
 * results are not pushed. Hiding a card starts a per-channel timer that closes the channel ten
 * seconds later unless the card is shown again or the channel ends first. The imageUri field
 * tracks the car image whose read grant was given to two packages, so it can be swapped or
 * revoked.
 */
package com.heytap.opluscarlink.carcontrol.channel

import android.content.Context
import android.net.Uri
import android.util.Base64
import androidx.core.view.ApIdHelper
import app.CarStatusUtils
import app.carinfo.CarCallback
import app.channel.ChannelSender
import app.channel.code
import com.google.gson.Gson
import com.heytap.opluscarlink.R
import com.heytap.opluscarlink.carcontrol.export.CarStateManager
import com.heytap.opluscarlink.carcontrol.export.VerifyManager
import com.heytap.opluscarlink.commonlayer.sp.MultiProcessSpManager
import com.heytap.opluscarlink.commonlayer.utils.AppUtils
import com.heytap.opluscarlink.commonlayer.utils.CallbackTimerTask
import com.oplus.carlink.data.controlsdk.RemoteAgentsManagerKt
import com.oplus.carlink.data.convert.CarInfoConvert
import com.oplus.carlink.data.notice.NoticeClient
import com.oplus.carlink.domain.entity.channel.ChannelActiveTask
import com.oplus.carlink.domain.entity.channel.ChannelCarStatusParam
import com.oplus.carlink.domain.entity.channel.ChannelCode
import com.oplus.carlink.domain.entity.channel.ChannelControlResult
import com.oplus.carlink.domain.entity.channel.ChannelControlTask
import com.oplus.carlink.domain.entity.channel.ChannelDataApId
import com.oplus.carlink.domain.entity.channel.ChannelResponse
import com.oplus.carlink.domain.entity.channel.ChannelRouterUIParam
import com.oplus.carlink.domain.entity.channel.ChannelRouterUIType
import com.oplus.carlink.domain.entity.channel.ControlCommand
import com.oplus.carlink.domain.entity.common.Command
import com.oplus.carlink.domain.entity.control.ActiveTask
import com.oplus.carlink.domain.entity.control.CarInfoResult
import com.oplus.carlink.domain.entity.control.CarStatusResult
import com.oplus.carlink.domain.entity.control.CommandSource
import com.oplus.carlink.domain.entity.control.ControlRequest
import com.oplus.carlink.domain.entity.control.ControlResult
import com.oplus.carlink.domain.entity.control.ControlTask
import com.oplus.carlink.domain.entity.control.VerifyRequest
import com.oplus.carlink.domain.entity.export.ExportCarStatus
import com.oplus.carlink.domain.utils.LogUtils2
import com.oplus.carlink.domain.utils.UriPermissionUtils
import com.oplus.carlink.utils.CarActivityUtils
import core.ButtonAdapter
import core.Channel
import info.ChannelInfo
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import domain.mapper.CarStatusMapper
import org.brivirel.features.channel.ChannelRegistry
import java.util.Timer
import java.util.TimerTask
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList

/**
 * Routes quick app card channel messages to the car state manager and pushes car updates back to the card.
 */
internal class ChannelManager(private val ioDispatcher: CoroutineDispatcher) : CarCallback,
    ChannelRegistry.ChannelListener {

    companion object {
        /**
         * Holds the single instance; it is written only inside the synchronized block below.
         */
        private var instance: ChannelManager? = null

        /**
         * Locks on the companion so that two threads racing on the first call cannot both build a
         * manager; building one runs the init block, which fills the code name table and starts
         * the car state manager.
         */
        fun getInstance(): ChannelManager = synchronized(this) {
            instance ?: ChannelManager(
                Dispatchers.IO
            ).apply {
                instance = this
            }
        }
    }

    /**
     * Read on first use only, so CarStatusUtils.applicationContext must be set before a channel
     * closes with a granted image, car info arrives, or a 6006 control result is handled.
     */
    private val context: Context by lazy { // Lazy initialization
        CarStatusUtils.applicationContext
    }
    private val channelSender: ChannelSender = ChannelSender()
    /**
     * Keyed by channel, with at most one pending close timer each; entries are removed when the
     * timer fires or is cancelled.
     */
    private val hideTimers: MutableMap<Channel, Timer> = ConcurrentHashMap()
    private val carStateManager = CarStateManager.getInstance()
    /**
     * The car image URI currently granted to the two packages, or null; onClose revokes it and
     * clears it.
     */
    private var imageUri: Uri? = null
    /**
     * Channels whose card is shown; SHOW_CARD appends without a duplicate check and HIDE_CARD
     * removes one occurrence, so a channel shown twice stays listed after one hide.
     */
    private val channels: MutableList<Channel?> = CopyOnWriteArrayList()

    /**
     * Built on first use, which is the first SHOW_CARD or HIDE_CARD message that gets past the
     * statement check.
     */
    private val noticeSender: NoticeClient by lazy {
        NoticeClient(RemoteAgentsManagerKt())
    }

    /**
     * The table maps codes to names only for the log line in onMessage; a code missing from it is
     * logged as undefined.
     */
    init {
        ChannelCode.channelCode2Message.put(ChannelCode.CAR_INFO_LIST_CODE.code, "CAR_INFO_LIST_CODE")
        ChannelCode.channelCode2Message.put(ChannelCode.CAR_STATUS_CODE.code, "CAR_STATUS_CODE")
        ChannelCode.channelCode2Message.put(ChannelCode.CAR_CONTROL_CODE.code, "CAR_CONTROL_CODE")
        ChannelCode.channelCode2Message.put(ChannelCode.CAR_CONTROL_RESULT_CODE.code, "CAR_CONTROL_RESULT_CODE")
        ChannelCode.channelCode2Message.put(ChannelCode.GET_AP_ID.code, "GET_AP_ID")
        ChannelCode.channelCode2Message.put(ChannelCode.ACTIVE_CAR_CODE.code, "ACTIVE_CAR_CODE")
        ChannelCode.channelCode2Message.put(ChannelCode.ACTIVE_CAR_RESULT.code, "ACTIVE_CAR_RESULT")
        ChannelCode.channelCode2Message.put(ChannelCode.SHOW_CARD.code, "SHOW_CARD")
        ChannelCode.channelCode2Message.put(ChannelCode.HIDE_CARD.code, "HIDE_CARD")
        ChannelCode.channelCode2Message.put(ChannelCode.CLOSE_CHANNEL.code, "CLOSE_CHANNEL")
        ChannelCode.channelCode2Message.put(ChannelCode.CAR_CACHED_STATUS.code, "CAR_CACHED_STATUS")
        ChannelCode.channelCode2Message.put(ChannelCode.ROUTE_UI.code, "ROUTE_UI")
        ChannelCode.channelCode2Message.put(ChannelCode.ERROR_MESSAGE.code, "ERROR_MESSAGE")
        carStateManager.initManager()
    }

    override fun onStart(channelInfo: ChannelInfo) {
    }

    /**
     * Each opened channel is added to the sender's cursor once, and the manager observer is
     * registered again on every open.
     */
    override fun onOpen(channel: Channel?) {
        channel?.let { channelSender.cursor.addIfAbsent(it) }
        carStateManager.addObserver(this)
    }

    /**
     * Unlike onError, a closed channel also drops the image grant for both packages, whether or
     * not other channels are still open.
     */
    override fun onClose(channel: Channel?, code: Int, msg: String?) {
        cancelHideTimer(channel)
        channel?.let { channelSender.cursor.remove(it) }
        if (imageUri != null) {
            UriPermissionUtils.revokeUriPermissionForAllPackages(context, imageUri!!, "com.android.launcher")
            UriPermissionUtils.revokeUriPermissionForAllPackages(context, imageUri!!, "com.coloros.assistantscreen")
            imageUri = null
        }
        // Observing stops only after the last open channel has left the cursor, so one closing
        // card does not cut off the others.
        if (channelSender.cursor.isEmpty()) {
            carStateManager.removeObserver(this)
        }
    }

    /**
     * Same as onClose, except the shared image grant is kept.
     */
    override fun onError(channel: Channel?, code: Int, msg: String?) {
        cancelHideTimer(channel)
        channel?.let { channelSender.cursor.remove(it) }
        // Same rule as in onClose: the observer is dropped only when no open channel remains.
        if (channelSender.cursor.isEmpty()) {
            carStateManager.removeObserver(this)
        }
    }

    /**
     * Every message goes through the statement check first; while the statement is not accepted,
     * each one, including show and hide, is answered with error 6009 and nothing else runs.
     */
    override fun onMessage(channel: Channel?, message: ButtonAdapter?) {
        // A null message or bundle leads to a null code, which the next lines turn into the
        // UNKNOWN code, so no branch of the when below matches.
        val channelCode = message?.data?.getInt("code", ChannelCode.UNKNOWN.code)
        val data = message?.data?.get("data")
        // Byte payloads become a Base64 string without line breaks; any other payload becomes its
        // toString(), so a missing one becomes the text "null" and would reach Gson as such.
        val msg = if (data is ByteArray) Base64.encodeToString(data, Base64.NO_WRAP) else data.toString()
        val cCode = channelCode?:ChannelCode.UNKNOWN.code
        if (!MultiProcessSpManager.getInstance().isStatementAcceptedDefault()) {
            channelSender.sendError(6009, "", "")
        } else {
            LogUtils2.logInfo(
                "ChannelManager",
                "code($cCode): ${ChannelCode.channelCode2Message.get(cCode, "Undefine this code")}"
            )
            when (cCode) {
                ChannelCode.CAR_CONTROL_CODE.code -> {
                    // The payload is parsed as a ControlCommand and run with the quick app as
                    // source, which later lets notifyStartControlInCarApp and
                    // notifyStartRequestVerify answer for it.
                    val title = Gson().fromJson(msg, ControlCommand::class.java)
                    carStateManager.executeControl(title, CommandSource.SOURCE_QUICK_APP)
                }

                ChannelCode.CAR_INFO_LIST_CODE.code -> {
                    // No reply is sent here; the list reaches the card later through
                    // onCarInfoChange.
                    carStateManager.getCarList(null)
                }

                ChannelCode.CAR_STATUS_CODE.code -> {
                    val carStatusParam = Gson().fromJson(msg, ChannelCarStatusParam::class.java)
                    // Only the first car id is used and any others are ignored; an empty id list
                    // sends no request and no reply.
                    if (carStatusParam.carIds.isNotEmpty()) {
                        carStateManager.updateCarStatus(carStatusParam.carIds[0])
                    }
                }

                ChannelCode.CAR_CONTROL_RESULT_CODE.code -> {
                    // Quick app card don't need to query control result
                    LogUtils2.logInfo(
                        "ChannelManager",
                        "Quick app card don't need to query control result",
                    )
                }

                ChannelCode.ACTIVE_CAR_CODE.code -> {
                    val activeCarParam = Gson().fromJson(msg, ChannelCarStatusParam::class.java)
                    // Same first-id rule as the status request; the result comes back through
                    // notifyActiveTask and onActiveResult.
                    if (activeCarParam.carIds.isNotEmpty()) {
                        carStateManager.activeCar(activeCarParam.carIds[0])
                    }
                }

                ChannelCode.GET_AP_ID.code -> {
                    LogUtils2.logInfo("ChannelManager", "Get ApId")
                    // Each request starts its own scope on the IO dispatcher, so onMessage returns
                    // before the ID is read and the reply is sent.
                    CoroutineScope(ioDispatcher).launch {
                        // A null value from ApIdHelper.getApId() is sent as an empty string. The work runs on
                        // the IO dispatcher and the reply is tagged GET_AP_ID.
                        val apId = ApIdHelper.getApId() ?: ""
                        val response = ChannelResponse(0, ChannelDataApId(apId))
                        LogUtils2.logDebugLong("ChannelSenderImpl", "send apId: $response")
                        val json = Gson().toJson(response)
                        val apIdMessage = ChannelSender.createMessage(json)
                        apIdMessage.code = ChannelCode.GET_AP_ID.code
                        channelSender.dispatch(apIdMessage)
                    }
                }

                ChannelCode.SHOW_CARD.code -> {
                    LogUtils2.logInfo("ChannelManager", "onShowCard")
                    // Adding before any update arrives matters, since the car info, status and
                    // activation callbacks drop their data while this list is empty.
                    channels.add(channel)
                    noticeSender.sendCommand(Command(1, "show quick app card"))
                    // Showing the card again stops a close still pending from an earlier HIDE_CARD
                    // on the same channel.
                    cancelHideTimer(channel)
                }

                ChannelCode.HIDE_CARD.code -> {
                    channels.remove(channel)
                    // While the verify UI is shown, this return leaves onMessage: no hide notice
                    // is sent and no close timer is started, so the channel stays open, though it
                    // has already left the shown list.
                    if (VerifyManager.getInstance().verifyUiShown) {
                        LogUtils2.logDebugLong("ChannelManager", "Show UI, No need close the channel.")
                        return
                    }
                    noticeSender.sendCommand(Command(2, "hide quick app card"))
                    if (channel != null) {
                        // Runs on the timer's own thread: it forgets the timer, takes the channel
                        // out of the cursor, then closes it, logging a failing close instead of
                        // throwing.
                        val closeTask = CallbackTimerTask {
                            hideTimers.remove(channel)
                            LogUtils2.logDebugLong("ChannelSenderImpl", "Close channel")
                            val connection = channel
                            if (connection != null) {
                                channelSender.cursor.remove(connection)
                                try {
                                    connection.close()
                                } catch (e: Exception) {
                                    LogUtils2.logErrorWithTag("ChannelSenderImpl", "close channel error: ${e.message}")
                                }
                            }
                            LogUtils2.logDebugLong(
                                "ChannelSenderImpl",
                                "Remaining channel size: ${channelSender.cursor.size}",
                            )
                        }
                        // Ten seconds, so a SHOW_CARD, onClose or onError within that time cancels
                        // the close.
                        addHideTimer(channel, closeTask, 1000 * 10L) // Quick app disconnect in 10s
                    }
                }
            }
        }
    }

    /**
     * Each call starts a new Timer with its own background thread, after cancelling the one already
     * held for the channel. The map keeps it per channel so cancelHideTimer can stop it.
     */
    private fun addHideTimer(channel: Channel, task: TimerTask, delay: Long) {
        // Replacing rather than adding keeps a channel from holding two live close timers after
        // repeated hides.
        hideTimers[channel]?.cancel()
        val timer = Timer()
        timer.schedule(task, delay)
        hideTimers[channel] = timer
    }

    /**
     * A null channel has no timer to cancel, so the call does nothing.
     */
    private fun cancelHideTimer(channel: Channel?) {
        if (channel == null) {
            return
        }
        hideTimers[channel]?.cancel()
        hideTimers.remove(channel)
    }

    /**
     * Activation results go out only while a card is shown and only for the current car; a blank
     * current id accepts every car.
     */
    override fun onActiveResult(carId: String, code: Int, data: Any?, msg: String) {
        if (channels.isEmpty()) {
            return
        }
        val currentCarId = CarActivityUtils.getCurrentCarId()
        if (currentCarId.isNotEmpty() && carId != currentCarId) {
            LogUtils2.logInfo(
                "ChannelManager",
                "drop stale active result, callbackCarId=${carId}, currentCarId=${currentCarId}",
            )
            return
        }
        // Success with a list payload is sent as a tagged ACTIVE_CAR_RESULT response; any other
        // code or payload goes out as an error carrying the raw data.
        if (code == 0 && data is List<*>) {
            val response = ChannelResponse(0, data)
            LogUtils2.logDebugLong("ChannelSenderImpl", "send active car status: $response")
            val json = Gson().toJson(response)
            val message = ChannelSender.createMessage(json)
            message.code = ChannelCode.ACTIVE_CAR_RESULT.code
            channelSender.dispatch(message)
        } else {
            channelSender.sendError(code, data, msg)
        }
    }

    /**
     * The log line comes before the shown-card check, so the event is logged even when nothing is
     * sent.
     */
    override fun onCarInfoChange(code: Int, carInfoResult: CarInfoResult?, msg: String) {
        LogUtils2.logDebugLong(
            "ChannelManager",
            "Receive car info change event. code = $code",
        )
        if (channels.isEmpty()) {
            return
        }
        CoroutineScope(ioDispatcher).launch {
            // On failure the raw car list is marked against the current id and the error carries
            // the converted current car; with no match it carries an empty string. Both paths read
            // the list from carInfoResult with !!.
            if (code != 0) {
                val currentCarId = CarActivityUtils.getCurrentCarId()
                val carInfoList = carInfoResult!!.mCarInfoList
                carInfoList.forEach { carInfo ->
                    carInfo.isCurrentCar = carInfo.carId == currentCarId
                }
                val currentCar = carInfoList.firstOrNull { it.isCurrentCar }
                if (currentCar == null) {
                    channelSender.sendError(code, "", msg)
                    return@launch
                }
                channelSender.sendError(code, CarInfoConvert().convertCarInfo(currentCar), msg)
                return@launch
            }
            // On success the converted list drives both the image grant and the single car that is
            // sent.
            val carInfoList = CarInfoConvert().convertCarInfoList(carInfoResult!!.mCarInfoList)
            // Share the local car image with the launcher and assistant screen, revoking the previous one.
            val imageCar = carInfoList.firstOrNull { it.image.contains("content://com.heytap.opluscarlink") }
            if (imageCar != null) {
                val uri = Uri.parse(imageCar.image)
                UriPermissionUtils.grantUriPermissionForAllPackages(context, uri, "com.android.launcher")
                UriPermissionUtils.grantUriPermissionForAllPackages(context, uri, "com.coloros.assistantscreen")
                val oldUri = imageUri
                // The new URI is granted before the old one is revoked, and an unchanged URI is
                // not revoked, so its grant is kept.
                if (oldUri != null && uri != oldUri) {
                    UriPermissionUtils.revokeUriPermissionForAllPackages(context, oldUri, "com.android.launcher")
                    UriPermissionUtils.revokeUriPermissionForAllPackages(context, oldUri, "com.coloros.assistantscreen")
                    imageUri = null
                }
                imageUri = uri
            }
            // The current id is read again after the grant work, and each car's flag is
            // overwritten from it.
            val currentCarId = CarActivityUtils.getCurrentCarId()
            carInfoList.forEach { carInfo ->
                carInfo.isCurrentCar = carInfo.carId == currentCarId
            }
            // Only one car is sent: for cars A and B with current id B the card gets [B]; if no
            // car matches it gets [A]; an empty list sends nothing.
            val currentCar = carInfoList.firstOrNull { it.isCurrentCar }
            if (currentCar != null) {
                channelSender.sendCarInfoList(mutableListOf(currentCar))
                return@launch
            }
            val firstCar = carInfoList.firstOrNull()
            if (firstCar != null) {
                channelSender.sendCarInfoList(mutableListOf(firstCar))
            }
        }
    }

    /**
     * Left empty; status reaches the card only through the ExportCarStatus overload below.
     */
    override fun onCarStatusChange(carId: String, code: Int, result: CarStatusResult?, msg: String) {
    }

    /**
     * Guarded like onActiveResult: nothing is sent while no card is shown or for a car other than
     * a set current car.
     */
    override fun onCarStatusChange(carId: String, code: Int, status: ExportCarStatus?, data: Any?, msg: String) {
        LogUtils2.logDebugLong(
            "ChannelManager",
            "Receive car status $code channle size: ${channels.size}",
        )
        if (channels.isEmpty()) {
            return
        }
        val currentCarId = CarActivityUtils.getCurrentCarId()
        if (currentCarId.isNotEmpty() && carId != currentCarId) {
            LogUtils2.logInfo(
                "ChannelManager",
                "drop stale card status, callbackCarId=${carId}, currentCarId=${currentCarId}",
            )
            return
        }
        if (code == 0 && status != null) {
            // takeWhile keeps only the leading run of quick instructions: flags [true, true,
            // false, true] give the first two, and a list starting with false gives none.
            val controlTitle = status.availableInstructions.takeWhile { it.quickFlag }.toMutableList()
            // With no leading quick instruction the card falls back to the first four
            // instructions, or fewer if the list is shorter.
            if (controlTitle.isEmpty()) {
                controlTitle.addAll(status.availableInstructions.take(4))
            }
            // The card gets a trimmed copy; the status object itself, shared with the other
            // observers, keeps its whole instruction list.
            channelSender.sendCarStatus(arrayListOf(status.copy(availableInstructions = controlTitle)))
        } else {
            // On failure the card first gets the last cached status, rebuilt with the car's known
            // instructions; this is skipped when either the instruction list or the cached status
            // is missing.
            val carInfo = CarStateManager.getInstance().getCarInfoById(carId, null)
            val instructionList = carInfo?.instructionList
            if (instructionList != null) {
                val carStatus = CarStateManager.getInstance().getCarStatusCached(carId)
                if (carStatus != null) {
                    channelSender.sendCarStatus(
                        arrayListOf(
                            CarStatusMapper.toExportCarStatus(
                                carStatus,
                                CarStatusMapper.toExportInstructions(carStatus, instructionList),
                            ),
                        ),
                    )
                }
            }
            // The error is sent on every failure, after the cached status when one was found.
            channelSender.sendError(code, data, msg)
        }
    }

    /**
     * Left empty; control results reach the card only through the ChannelControlResult overload
     * below.
     */
    override fun onControlResult(carId: String, code: Int, result: ControlResult?, msg: String) {
    }

    override fun onControlResult(carId: String, code: Int, result: ChannelControlResult?, data: Any?, msg: String) {
        LogUtils2.logDebugLong(
            "ChannelManager",
            "Receive control result $code, msg = $msg  ${AppUtils.commandSource}",
        )
        // This callback has no shown-card check, unlike the status and info callbacks, so results
        // are sent whenever a result or error arrives.
        if (result != null) {
            // AppUtils.commandSource is read when the result arrives, not when the command was
            // sent, so it reflects the source recorded at that time.
            when (AppUtils.commandSource) {
                CommandSource.SOURCE_FLUID.source, CommandSource.SOURCE_NOTIFICATION.source, CommandSource.SOURCE_BREENO_SUGGEST.source, CommandSource.SOURCE_SDK.source -> {
                    LogUtils2.logErrorWithTag(
                        "ChannelManager",
                        "Click on smart Control,don't need to notify QUick CARD ",
                    )
                    val currentCarId = CarActivityUtils.getCurrentCarId()
                    // For these four sources the card gets the fresh status of the current car
                    // instead of a control result; a blank current id accepts any car, and a
                    // missing status sends nothing.
                    if (currentCarId.isEmpty() || carId == currentCarId) {
                        val carStatus = CarStateManager.getInstance().getCarStatus(carId)
                        if (carStatus != null) {
                            channelSender.sendCarStatus(arrayListOf(carStatus))
                        }
                    }
                }
                else -> {
                    channelSender.sendControlResult(result)
                }
            }
        } else if (code == 6006) {
            // With no result and code 6006, a control result is built from the verify_user_cancel
            // text as reason and the callback data cast to String as title.
            val reason = context.getString(R.string.verify_user_cancel)
            val title = data as String
            channelSender.sendControlResult(ChannelControlResult(code, 2, reason, title))
        } else {
            channelSender.sendError(code, data, msg)
        }
    }

    /**
     * Left empty, as are the unbind callback and the result-object overloads, so these events send
     * nothing to the card.
     */
    override fun notifyUserAgreementResult(agreed: Boolean) {
    }

    /**
     * Defers to the interface's default handling.
     */
    override fun notifyBindResult(code: Int, action: String, carId: String) {
        super.notifyBindResult(code, action, carId)
    }

    override fun notifyUnbindResult(carId: String, code: Int) {
    }

    /**
     * Only commands from the quick app are routed back to the card as a jump to the car app, with
     * the request carried as JSON; for any other source nothing is sent and false is returned.
     */
    override fun notifyStartControlInCarApp(request: ControlRequest): Boolean {
        if (request.source != CommandSource.SOURCE_QUICK_APP) {
            return false
        }
        val routerUI = ChannelRouterUIParam(
            ChannelRouterUIType.TYPE_JUMP_CAR_APP.type,
            Gson().toJson(request),
        )
        channelSender.sendRouteUi(routerUI)
        return true
    }

    /**
     * Same source rule as notifyStartControlInCarApp, but the route type asks the card to show
     * verification.
     */
    override fun notifyStartRequestVerify(request: VerifyRequest): Boolean {
        if (request.source != CommandSource.SOURCE_QUICK_APP) {
            return false
        }
        val routerUI = ChannelRouterUIParam(
            ChannelRouterUIType.TYPE_VERITY.type,
            Gson().toJson(request),
        )
        channelSender.sendRouteUi(routerUI)
        return true
    }

    /**
     * Replies with the task id, timeout and instruction under status 0, tagged with the same code
     * the card uses to request control.
     */
    override fun replyControlTask(carId: String, code: Int, task: ControlTask) {
        val controlTask = ChannelControlTask(task.taskId, task.timeoutSeconds, task.instruction)
        val response = ChannelResponse(0, controlTask)
        LogUtils2.logDebugLong("ChannelSenderImpl", "send control task: $response")
        val json = Gson().toJson(response)
        val message = ChannelSender.createMessage(json)
        message.code = ChannelCode.CAR_CONTROL_CODE.code
        channelSender.dispatch(message)
    }

    /**
     * Sends only the task timeout, under status 0 and the activation request code, so the card
     * learns how long activation may take.
     */
    override fun notifyActiveTask(carId: String, task: ActiveTask) {
        val response = ChannelResponse(0, ChannelActiveTask(task.timeoutSeconds))
        LogUtils2.logDebugLong("ChannelSenderImpl", "send active task: $response")
        val json = Gson().toJson(response)
        val message = ChannelSender.createMessage(json)
        message.code = ChannelCode.ACTIVE_CAR_CODE.code
        channelSender.dispatch(message)
    }
}
