/*
 * Keeps one session per car, keyed by the string from keyId.bytesToHex(), and turns key SDK
 * callbacks into CarStatus updates. SessionCallback looks up or creates the session through
 * getOrCreateSession, updates its flags and control instructions, and asks
 * notifySkillStatusChanges to publish. Publishing is debounced per car: a newer request cancels
 * the earlier job, and after 100 ms the provider's status is emitted on skillStatusFlow. Both maps
 * are guarded by synchronizing on the map itself.
 */
package com.oplus.carlink.data.torderen

import androidx.core.util.CommonUtils
import app.clientid.ClientIdHelper
import com.oplus.carlink.domain.entity.control.CarStatus
import com.oplus.carlink.domain.entity.control.ControlInstruction
import com.oplus.carlink.domain.utils.LogUtils2
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.launch
import org.torderen.android.digitalkey.VehicleStatusCallback
import kotlin.coroutines.resume

object TORDERENControlSessionManager {

    /**
     * One instance serves every car; each callback picks the session from the key id it receives.
     */
    val sessionCallback = SessionCallback()

    class SessionCallback : VehicleStatusCallback {
        override fun onConnectionStateChange(keyId: ByteArray) {

        }

        // Only status 1 counts as connected. Work happens only when this differs from the stored
        // remoteControlInProgress value, so a repeated identical report is ignored.
        override fun onBleAuthStatusChange(keyId: ByteArray, status: Int) {
            val carId = keyId.bytesToHex()
            val session = getOrCreateSession(carId)
            val connected = status == 1
            if (connected != session.remoteControlInProgress.value) {
                // A status is published only when no control is in progress, but the flags below
                // are updated either way.
                if (!session.controlInProgress.value) {
                    notifySkillStatusChanges(session) {
                        CarStatus(it.carId).apply {
                            isActive = true
                            it.useCacheUpdateCarStatus(this)
                            availableControlInstructions = it.getControlInstructions()
                            LogUtils2.logDebugLong("TORDERENControlInstructionManager", "notify rke CarStatusChanges $connected")
                            this.isConnected = true
                            isBluetoothConnected = connected
                            isSupportBluetoothControl = true
                        }
                    }
                }
                session.remoteControlInProgress.value = connected
                // Any auth change also clears bluetoothControlInProgress.
                session.bluetoothControlInProgress.value = false
            }

        }

        // Instructions are updated only once the session is initialized. A status is still
        // published afterwards, provided no control is in progress.
        override fun onFunctionStatus(keyId: ByteArray, funcID: Int, funcStatus: Int) {
            val carId = keyId.bytesToHex()
            val session = getOrCreateSession(carId)
            with(session) {
                LogUtils2.logDebugLong(
                    "TORDERENControlInstructionManager",
                    "updateRkeControlInstruction(${initialized.value}): $funcID $funcStatus"
                )
                if (initialized.value) {
                    // Finds the first skill whose parsed function id equals funcID and sets its
                    // instruction to 1 or 0.
                    skill@ for (skill in skillConfigs) {
                        if (ClientIdHelper.parseRkeFunctionId(skill) == funcID) {
                            updateControlInstruction(
                                ControlInstruction(
                                    this.carId,
                                    skill.instruction,
                                    if (skill.bluetoothControlConfig != null) {
                                        val targetState =
                                            skill.bluetoothControlConfig.open.state
                                        // The configured open state is read as hex. For example, a
                                        // state of "1A" gives 26, so a funcStatus of 26 yields 1
                                        // and anything else yields 0.
                                        if (funcStatus == targetState.toInt(16)) 1 else 0
                                    } else {
                                        // Without a bluetooth config, only a status of 1 means on.
                                        if (funcStatus == 1) 1 else 0
                                    }
                                )
                            )
                            // Only the first matching skill is updated; later skills with the same
                            // function id are left unchanged.
                            break@skill
                        }
                    }
                }
                // Unlike the auth callback, this path always reports Bluetooth as connected.
                if (!controlInProgress.value) {
                    notifySkillStatusChanges(session) {
                        CarStatus(it.carId).apply {
                            isActive = true
                            it.useCacheUpdateCarStatus(this)
                            availableControlInstructions = it.getControlInstructions()
                            LogUtils2.logDebugLong(
                                "TORDERENControlInstructionManager",
                                "notify rke CarStatusChanges true"
                            )
                            isConnected = true
                            isBluetoothConnected = true
                            isSupportBluetoothControl = true
                        }
                    }
                }
            }
        }

        override fun onExecutionStatus(
            keyId: ByteArray,
            sessionId: Int,
            funcId: Int,
            status: Int,
        ) {
            val carId = keyId.bytesToHex()
            with(getOrCreateSession(carId)) {
                with("TORDERENControlInstructionManager") {
                    LogUtils2.logDebugLong(this, "onExecutionStatus $sessionId $funcId $status")
                }
                // Removing under the lock hands each waiting continuation to this callback only
                // once. An unknown sessionId does nothing, and the waiter receives the raw status
                // code.
                synchronized(pendingRkeRequests) {
                    pendingRkeRequests.remove(sessionId)?.resume(status)
                }
            }
        }

        override fun onCustomEvent(keyId: ByteArray, event: ByteArray) {

        }

        override fun onConsecutiveRkeConfirmation(keyId: ByteArray) {

        }
    }

    /**
     * Entries are only added, never removed here, so a session lives for the life of the process.
     */
    private val sessions = HashMap<String, VehicleSession>()

    fun getOrCreateSession(carId: String): VehicleSession {
        synchronized(sessions) {
            return sessions.getOrPut(carId) {
                VehicleSession(carId)
            }
        }
    }

    private val scope = CoroutineScope(Dispatchers.Default + CommonUtils.newEmptyScope())

    /**
     * Holds the latest notification job per carId so that it can be cancelled by the next request.
     */
    private val sessionJobs = HashMap<String, Job>()

    // Cancels a pending notification for the same car and emits a fresh status after a short delay.
    fun notifySkillStatusChanges(
        session: VehicleSession,
        statusProvider: suspend (session: VehicleSession) -> CarStatus,
    ) {
        // The lock makes cancel-and-replace atomic, so two quick calls for one car leave a single
        // live job.
        synchronized(sessionJobs) {
            sessionJobs[session.carId]?.let {
                if (it.isActive) {
                    it.cancel()
                }
            }
            sessionJobs[session.carId] = scope.launch {
                // Three events within 100 ms, for example, produce one emission built by the last
                // provider, because each cancellation lands during this delay.
                delay(100)
                val status = statusProvider(session)
                skillStatusFlow.emit(status)
            }
        }
    }

    /**
     * replay = 1 gives a new collector the most recent status of whichever car emitted last.
     */
    val skillStatusFlow = MutableSharedFlow<CarStatus>(replay = 1)

}
