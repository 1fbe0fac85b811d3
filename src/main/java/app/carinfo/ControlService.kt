/*
 * Declares the control channel to a car. sendInstruction and startControl suspend and may throw
 * RemoteException or ControlException. listenToCar suspends and passes each ControlMessage to a
 * lambda, while setControlState and setMessageListener are plain setters.
 */
package app.carinfo

import android.os.RemoteException
import com.oplus.carlink.domain.entity.control.ControlInstruction
import com.oplus.carlink.domain.entity.control.CarStatus
import com.oplus.carlink.domain.entity.control.ControlMessage
import com.oplus.carlink.domain.entity.control.ControlTask
import com.oplus.carlink.domain.exception.ControlException
import kotlinx.coroutines.channels.Channel
import java.util.ArrayList

/**
 * startControl takes an untyped list and returns Any?, so callers must check element and result
 * types themselves; the message channel of sendInstruction may be null.
 */
interface ControlService {

    /**
     * 向车发送控车指令
     */
    @Throws(RemoteException::class, ControlException::class)
    suspend fun sendInstruction(instruction: ControlInstruction, messageChannel: Channel<ControlTask>?): ControlTask?

    /**
     * 监听车辆
     */
    suspend fun listenToCar(carId: String, listener: (ControlMessage) -> Unit)

    /**
     * 设置控车状态
     */
    fun setControlState(state: Int)

    /**
     * 设置控车过程消息回调
     */
    fun setMessageListener(listener: (ControlMessage) -> Unit)

    /**
     * 发起远程控车
     */
    @Throws(RemoteException::class, ControlException::class)
    suspend fun startControl(controlInstructions: ArrayList<*>, listener: (List<CarStatus>) -> Unit): Any?
}
