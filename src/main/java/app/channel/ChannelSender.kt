package app.channel

import com.google.gson.Gson
import com.oplus.carlink.domain.entity.channel.ChannelCode
import com.oplus.carlink.domain.entity.channel.ChannelControlResult
import com.oplus.carlink.domain.entity.channel.ChannelResponse
import com.oplus.carlink.domain.entity.channel.ChannelRouterUIParam
import com.oplus.carlink.domain.entity.export.ExportCarInfo
import com.oplus.carlink.domain.utils.LogUtils2
import core.ButtonAdapter
import core.Channel
import java.util.concurrent.CopyOnWriteArrayList

/**
 * The message code, carried in the message bundle under "code" (the body is under "data").
 */
var ButtonAdapter.code: Int
    get() = data.getInt("code")
    set(value) = data.putInt("code", value)

/**
 * ChannelSender provides functions for sending various types of messages.
 */
class ChannelSender {
    /**
     * Every channel in this list receives each dispatched message. Iteration sees a snapshot, so
     * channels can be added or removed while a send is running.
     */
    val cursor = CopyOnWriteArrayList<Channel>()

    /**
     * Sends routing UI related information.
     */
    fun sendRouteUi(param: ChannelRouterUIParam) {
        // Every non-error response carries status 0. Only sendError passes a caller-chosen code.
        val channelResponse = ChannelResponse(0, param)
        LogUtils2.logDebug(TAG, "route UI: $channelResponse")
        val json = Gson().toJson(channelResponse)
        val message = createMessage(json)
        // The code tells the receiver how to read the JSON body. createMessage sets only the
        // content, so each sender must set the code before dispatch.
        message.code = ChannelCode.ROUTE_UI.code
        dispatch(message)
    }

    fun sendCarInfoList(list: MutableList<ExportCarInfo>) {
        val response = ChannelResponse(0, list)
        LogUtils2.logDebug(TAG, "send car info: $response")
        val body = Gson().toJson(response)
        val message = createMessage(body)
        message.code = ChannelCode.CAR_INFO_LIST_CODE.code
        dispatch(message)
    }

    /**
     * Sends vehicle status information.
     */
    fun sendCarStatus(payload: ArrayList<*>) {
        val channelResponse = ChannelResponse(0, payload)
        LogUtils2.logDebug(TAG, "send car status: $channelResponse")
        val body = Gson().toJson(channelResponse)
        val message = createMessage(body)
        message.code = ChannelCode.CAR_STATUS_CODE.code
        dispatch(message)
    }

    /**
     * Sends vehicle control result.
     *
     * @param controlResult: Vehicle control result
     */
    fun sendControlResult(controlResult: ChannelControlResult) {
        val channelResponse = ChannelResponse(0, controlResult)
        LogUtils2.logDebug(TAG, "send control result: $channelResponse")
        val body = Gson().toJson(channelResponse)
        val message = createMessage(body)
        message.code = ChannelCode.CAR_CONTROL_RESULT_CODE.code
        dispatch(message)
    }

    /**
     * Sends error code information.
     *
     * @param code: Error code.
     * @param data: Attached data.
     * @param msg: Text of error code.
     */
    fun sendError(code: Int, data: Any?, msg: String) {
        // A null data is replaced by an empty string. Gson drops null fields by default, so this
        // keeps the data field present in the JSON.
        val response = ChannelResponse(code, data ?: "", msg)
        LogUtils2.logInfo(TAG, "send error message: $response")
        val body = Gson().toJson(response)
        val message = createMessage(body)
        message.code = ChannelCode.ERROR_MESSAGE.code
        dispatch(message)
    }

    /**
     * Distributes message.
     */
    fun dispatch(message: ButtonAdapter) {
        // Holding the list's lock serialises dispatches across threads, so messages reach the
        // channels one call at a time.
        synchronized(cursor) {
            LogUtils2.logDebug(TAG, "channelList size: ${cursor.size}")
            for (entry in cursor) {
                // A channel that throws is only logged, and the remaining channels still get the
                // message.
                try {
                    // Each send gets its own callback, which only logs the outcome.
                    val callback = SendCallback()
                    if (entry.send(message)) callback.onSuccess() else callback.onFailure()
                } catch (e: Exception) {
                    LogUtils2.logError(TAG, "send message error: ${e.message}")
                }
            }
        }
    }

    /**
     * The callback of sending messages.
     */
    internal class SendCallback {
        fun onSuccess() {
            LogUtils2.logDebug(TAG, "send message success.")
        }

        fun onFailure() {
            LogUtils2.logInfo(TAG, "send message failed.")
        }
    }

    companion object {
        private const val TAG = "ChannelSenderImpl"

        fun createMessage(source: String): ButtonAdapter {
            val message = ButtonAdapter(null)
            message.data.putString("data", source)
            return message
        }
    }
}
