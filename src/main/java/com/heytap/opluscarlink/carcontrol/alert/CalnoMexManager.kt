/*
 * Keeps car alerts and puts work on them in order: many public and port calls wrap their work in a
 * Task, put it on the unbounded taskChannel, and suspend until Task.execute resumes the caller
 * with the block's result or exception. init must run first, because it sets the lateinit context
 * and database, launches executeCalnoMexTasks on the IO scope, and registers the car-state
 * observer and the IPC processor. Dismissing alerts makes local copies of those whose message
 * status is 0, may send one car-control command for the first alert's car, and hands the copies
 * and a result tip to CalnoMexHandleTask in one database transaction. Events go out through two
 * listener lists: register feeds calnoMexLifecycleListeners, while dispatchCalnoMexEvent calls
 * eventListeners.
 */
package com.heytap.opluscarlink.carcontrol.alert

import com.oplus.carlink.domain.entity.calnomex.CalnoMexEvent
import com.oplus.carlink.domain.entity.calnomex.UpdateSeedlingCardEvent
import android.annotation.SuppressLint
import android.content.Context
import com.heytap.opluscarlink.CarLinkCarControlCenter
import com.heytap.opluscarlink.carcontrol.breeno.BreenoControlManager
import com.heytap.opluscarlink.carcontrol.export.CarStateManager
import com.heytap.opluscarlink.commonlayer.database.CarLinkDatabase
import com.heytap.opluscarlink.commonlayer.utils.copyCalnoMex
import com.oplus.carlink.domain.entity.calnomex.CalnoMex
import com.oplus.carlink.domain.entity.calnomex.DismissSourceType
import com.oplus.carlink.domain.entity.calnomex.UrgencyType
import com.oplus.carlink.data.interprocess.ProcessorRegistry
import com.oplus.carlink.domain.port.calnomex.CalnoMexPort
import com.oplus.carlink.domain.utils.LogUtils2
import database.CarAlertDatabase
import kotlinx.coroutines.CancellableContinuation
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.DisposableHandle
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.suspendCancellableCoroutine
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicInteger
import kotlin.coroutines.suspendCoroutine
import kotlin.random.Random

object CalnoMexManager : CalnoMexPort {

    /** The object itself, for the callers that reach it as an instance. */
    @JvmStatic
    val instance: CalnoMexManager
        get() = this

    private const val TAG = "CalnoMexManager"

    /**
     * SupervisorJob stops one failed child coroutine, such as a launched dismiss dispatch, from
     * cancelling the task loop or the other children launched here.
     */
    internal val scope = CoroutineScope(Dispatchers.IO + SupervisorJob())
    @SuppressLint("StaticFieldLeak")
    lateinit var context: Context

    /**
     * Unlimited capacity lets submitTask's trySend enqueue without suspending and without being
     * refused while the channel is open.
     */
    internal val taskChannel = Channel<Task<*>>(capacity = Channel.UNLIMITED)
    /**
     * CalnoMexRepositoryFactory builds this on first access, and the same instance is reused
     * afterwards; getCalnoMexRepository is the accessor the rest of the code uses.
     */
    private val calnoMexRepository by lazy(CalnoMexRepositoryFactory)
    internal val calnoMexNetHelper by lazy(CalnoMexNetHelperFactory)
    /**
     * Copy-on-write lists let listeners be added or removed while another thread iterates, and
     * each iteration sees a snapshot.
     */
    internal val calnoMexLifecycleListeners = CopyOnWriteArrayList<(CalnoMexEvent) -> Unit>()
    internal val eventListeners = CopyOnWriteArrayList<(UpdateSeedlingCardEvent) -> Unit>()
    internal lateinit var database: CarAlertDatabase


    /**
     * 初始化数据库并启动任务处理协程
     */
    fun init(context: Context) {
        LogUtils2.logDebugLong(TAG, "init")
        // Only the application context is kept, because this process-wide object holds it in a
        // static field.
        this.context = context.applicationContext
        this.database = CarLinkDatabase.getInstance(this.context)

        // Calling init again launches another executeCalnoMexTasks coroutine and adds another
        // observer and processor.
        scope.launch {
            executeCalnoMexTasks()
        }
        CarStateManager.getInstance().addObserver(CalnoMexCarStateObserver())
        // The inner IPC serves the port's "method_car_alert" requests through this processor.
        ProcessorRegistry.register(CalnoMexProcessor(CalnoMexRegistry()))
    }

    internal fun getCalnoMexRepository(): LockedCalnoMexCache {
        return calnoMexRepository
    }

    /**
     * 获取最近一天内且满足过滤条件的提醒信息
     */
    fun getRecentCarAlerts(modifyObserver: (CalnoMex) -> Boolean): ArrayList<CalnoMex> {
        // The arguments 0 and [0, 2, 1] go to the cache's filter as they stand; the age and
        // predicate checks below then narrow that list.
        val carAlerts = getCalnoMexRepository().filterByStatus(
            0,
            listOf(0, 2, 1)
        )
        val result = ArrayList<CalnoMex>()
        for (calnoMex in carAlerts) {
            // Drops alerts older than one day (86,400,000 ms). The clock is read on each pass, so
            // an alert at now − 86,400,001 ms is skipped and one at now − 86,399,999 ms is kept.
            if (calnoMex.timestamp < System.currentTimeMillis() - TimeUnit.DAYS.toMillis(1)) {
                continue
            }
            if (modifyObserver.invoke(calnoMex)) {
                result.add(calnoMex)
            }
        }
        return result
    }

    /** The recent alerts still shown, queried on the task loop (WarningCarAlerts.kt). */
    suspend fun getWarningCarAlerts(): List<CalnoMex> {
        // The fully qualified name reaches the file-level function; an unqualified call would
        // resolve to this member and submit again.
        return submitTask { com.heytap.opluscarlink.carcontrol.alert.getWarningCarAlerts() }
    }

    suspend fun getWarningCarAlertsByCompanyId(companyId: String, carId: String): List<CalnoMex> {
        return submitTask {
            // The file-level query (WarningCarAlertsByCompanyId.kt), not this member.
            com.heytap.opluscarlink.carcontrol.alert.getWarningCarAlertsByCompanyId(
                companyId,
                carId
            )
        }
    }

    /**
     * register 提示后台提醒信息展示更新接口
     */
    fun register(callback: (CalnoMexEvent) -> Unit): DisposableHandle = runBlocking(scope.coroutineContext) {
        // runBlocking on the scope's context blocks the calling thread until this body finishes,
        // so register returns the handle synchronously.
        LogUtils2.logDebugLong(TAG, "register")
        // Disposing the handle removes the callback whether or not this call added it, so two
        // registrations of the same lambda share one entry and one dispose drops it.
        val handle = DisposableHandle {
            calnoMexLifecycleListeners.remove(callback)
        }
        if (callback !in calnoMexLifecycleListeners) {
            calnoMexLifecycleListeners.add(callback)
        }
        handle
    }

    /**
     * The whole dismissal runs as one submitted task, so the caller resumes only after the
     * transaction or the early return below.
     */
    override suspend fun dismissCarAlerts(type: DismissSourceType, carAlerts: List<CalnoMex>) {
        submitTask<Unit> {
            // 为状态为 0 的提醒生成本地副本
            val onConsumed = carAlerts.mapNotNull { calnoMex ->
                if (calnoMex.message.status == 0) {
                    // An alert with message status 0 is replaced by the cached alert with the same
                    // companyId and serialId; an alert missing from the cache is skipped rather
                    // than failing the dismissal.
                    val newCalnoMex = getCalnoMexRepository().findAlert(calnoMex.companyId, calnoMex.serialId)
                        ?: return@mapNotNull null
                    // The copy gets an id of the form local_<10 hex digits>_<millis>: five random
                    // bytes, each printed as two lowercase hex digits (byte -1 prints as ff). The
                    // values 2 and 1 are passed to copyCalnoMex as they stand.
                    copyCalnoMex(newCalnoMex,
                        "local_${
                            Random.nextBytes(5).joinToString("") {
                                String.format(
                                    "%02x",
                                    it
                                )
                            }
                        }_${System.currentTimeMillis()}",
                        2,
                        1
                    )
                } else {
                    null
                }
            }

            // With nothing to copy, the dismissal is only forwarded to dispatchDismissedCarAlerts
            // in a separate coroutine. This task then completes without waiting for it, and no
            // control command or transaction follows.
            if (onConsumed.isEmpty()) {
                scope.launch {
                    dispatchDismissedCarAlerts(type, carAlerts)
                }
                return@submitTask
            }
            // Only the first alert in the list chooses the car and the command; the other alerts'
            // carInfo is not read.
            val firstCalnoMex = carAlerts.firstOrNull()
            val companyId = firstCalnoMex?.companyId
            val carId = firstCalnoMex?.carInfo?.carId
            val command = firstCalnoMex?.carInfo?.command

            // A null or empty company, car or command means no instruction is built, so no control
            // call is made.
            val controlInstruct = if (companyId.isNullOrEmpty() || command.isNullOrEmpty() || carId.isNullOrEmpty()) {
                null
            } else {
                BreenoControlManager.getInstance().buildControlInstruction(
                    companyId, carId, command
                )
            }

            // A dismissal whose source is CONTROL never sends a command here. For any other source
            // the block suspends until CarControlContinuationCallback resumes it, so the tip
            // lookup and transaction wait for that callback; if it never resumes, this call stays
            // suspended.
            if (controlInstruct != null && type != DismissSourceType.CONTROL) {
                val instruction: String = controlInstruct.instruction
                val instructionValue: String = controlInstruct.instructionValue
                suspendCoroutine { con ->
                    LogUtils2.logDebugLong(TAG, "carControl: $companyId $carId $instruction $instructionValue")
                    CarLinkCarControlCenter.carControl(
                        companyId,
                        carId,
                        instruction,
                        instructionValue,
                        true,
                        CarControlContinuationCallback(con)
                    )
                }
            }
            LogUtils2.logDebugLong(TAG, "instruction: $controlInstruct")
            // If no car info comes back, no tip is looked up and dismissTips stays null.
            val carInfo = CarStateManager.getInstance().getCarInfoOrDefault(carId)
            var dismissTips: String? = null
            if (carInfo != null) {
                // Takes the first entry whose instruction matches the built one, using its open
                // result name when the value is "OPEN" and its close result name otherwise. A
                // match whose name is null keeps the scan going.
                for (instructionInfo in carInfo.instructionList) {
                    dismissTips = if (instructionInfo.instruction == controlInstruct?.instruction) {
                        if (controlInstruct?.instructionValue == "OPEN") {
                            instructionInfo.openResultName
                        } else {
                            instructionInfo.closeResultName
                        }
                    } else {
                        null
                    }
                    if (dismissTips != null) {
                        break
                    }
                }
            }

            LogUtils2.logDebug("dismissTips: $dismissTips")

            // CalnoMexHandleTask receives the source, the tip and only the copies made above, and
            // runs inside one database transaction.
            database.runInTransaction(CalnoMexHandleTask(type, dismissTips, onConsumed))
        }
    }

    suspend fun notifyCalnoMexEvent(dataGroup: Int, validAlerts: List<CalnoMex>) {
        submitTask {
            // The flag update goes through the task channel like the queries and dismissals, so it
            // is queued in order with them.
            updateAlertFlags(dataGroup, validAlerts)
        }
    }

    /**
     * Listeners run synchronously on the calling thread, in list order, and each gets the same
     * event object with urgency OTHER.
     */
    internal fun dispatchCalnoMexEvent(source: DismissSourceType, channelId: String) {
        UpdateSeedlingCardEvent(
            source, UrgencyType.OTHER, channelId, null, null, null
        ).apply {
            eventListeners.forEach { listener ->
                listener.invoke(this)
            }
        }
    }

    /**
     * 以详情页来源通知各监听者隐藏 Seedling 卡片
     */
    @SuppressLint("NewApi")
    override suspend fun hideSeedlingCard() {
        // 要求已调用 init
        val appContext = context
        // Passing null makes the channel depend only on the current warning alerts.
        dispatchCalnoMexEvent(DismissSourceType.DETAILS_PAGE, getServiceType(null))
    }

    suspend fun getServiceType(carAlerts: List<CalnoMex>?): String {
        // 依据当前所有有效告警和用户点击的告警，计算应该展示的 channel 类型
        val urgencyCarAlerts = submitTask { com.heytap.opluscarlink.carcontrol.alert.getWarningCarAlerts() }.toMutableList()
        if (!carAlerts.isNullOrEmpty()) urgencyCarAlerts.addAll(carAlerts)
        // An empty list maps to NORMAL. The chosen urgency is looked up in channelByUrgency, and a
        // type with no entry falls back to "car_notify_normal".
        return CalnoMexHelper.channelByUrgency.getOrDefault(
            if (urgencyCarAlerts.isEmpty()) {
                UrgencyType.NORMAL
            } else {
                CalnoMexHelper.getMostUrgentType(urgencyCarAlerts)
            }, "car_notify_normal"
        )
    }

    // The port's calls (ICalnoMexRegistry.kt's IPC handlers), run on the task loop like the calls above.
    override suspend fun queryCarAlertsByMessageStatus(messageStatus: List<Int>): List<CalnoMex> =
        submitTask { getCarAlertsByMessageStatus(messageStatus) }

    override suspend fun queryCarAlertsByStatusAndMessageStatus(status: Int, messageStatus: List<Int>): List<CalnoMex> =
        submitTask { getCarAlertsByStatusAndMessageStatus(status, messageStatus) }

    override suspend fun queryWarningCarAlerts(): List<CalnoMex> = getWarningCarAlerts()

    override suspend fun queryWarningCarAlertsByCompanyId(companyId: String, carId: String?): List<CalnoMex> =
        getWarningCarAlertsByCompanyId(companyId, carId.orEmpty())

    override suspend fun handleCalnoMexEvent(value: Int, carAlerts: List<CalnoMex>) =
        notifyCalnoMexEvent(value, carAlerts)

    override suspend fun updateCalnoMexMessageStatus(value: Int, carAlerts: List<CalnoMex>) =
        submitTask { updateCalnoMexMessageStatus(carAlerts, value) }

    override suspend fun insertCarAlerts(carAlerts: List<CalnoMex>) = submitTask { updateCarAlerts(carAlerts) }

    override suspend fun queryCarAlerts(): List<CalnoMex> = submitTask { getCalnoMexRepository().getCachedAlerts() }

    /**
     * Pairs a suspended caller with the work to run for it; execute resumes that caller with the
     * block's outcome.
     */
    class Task<R>(
        val continuation: CancellableContinuation<R>,
        val block: suspend () -> R
    ) {
        /**
         * Ids come from one counter shared by all tasks, start at 1, and appear only in log lines.
         */
        private val taskId = idCounter.incrementAndGet()

        init {
            LogUtils2.logDebugLong(TAG, "Task init: $taskId")
        }

        suspend fun execute() {
            // runCatching catches any Throwable from the block, including CancellationException.
            // The outcome is resumed into the continuation, so the submitter receives the value or
            // rethrows the exception.
            runCatching {
                block.invoke()
            }.also {
                LogUtils2.logDebugWithThrowable(TAG, "execute: $taskId", it.exceptionOrNull())
                continuation.resumeWith(it)
            }
        }

        private companion object {
            private val idCounter = AtomicInteger(0)
        }
    }

    /**
     * The trySend result is ignored; on an unlimited channel it succeeds unless the channel is
     * closed. If the submitter is cancelled it stops waiting at once, and the later resume from
     * execute is ignored by the cancelled continuation.
     */
    private suspend fun <R> submitTask(block: suspend () -> R): R {
        return suspendCancellableCoroutine { con ->
            taskChannel.trySend(Task(con, block))
        }
    }


    enum class DataGroupType {
        ARRIVED, RECEIVED, OVERRIDE, DISMISS
    }
}
