/*
 * Receives channel lifecycle callbacks from ChannelRegistry, logs each one and forwards it to the
 * ChannelManager singleton. Opening a channel also binds the control service, sets running flag 4
 * on CarLinkProcessManager and reports a background launch. Closing clears the same flag before
 * forwarding. Errors and incoming messages are only logged and then forwarded.
 */
package com.heytap.opluscarlink.carcontrol.channel

import androidx.core.util.CommonUtils
import core.ButtonAdapter
import core.Channel
import com.oplus.carlink.data.control.ControlServiceManager
import com.oplus.carlink.data.notice.CarLinkProcessManager
import com.oplus.carlink.domain.utils.LogUtils2
import info.ChannelInfo
import org.brivirel.features.channel.ChannelRegistry

class ChannelEventListener : ChannelRegistry.ChannelListener {

    /**
     * The channel info is used only in the log line; nothing from it is passed to ChannelManager
     * here.
     */
    override fun onStart(info: ChannelInfo) {
        LogUtils2.logInfo("ChannelApplication", "Check hap app, pkgName:" + info.packageName)
        ChannelManager.getInstance()
    }

    override fun onOpen(channel: Channel) {
        LogUtils2.logInfo("ChannelApplication", "onOpen channel = $channel")

        // ChannelManager is told about the open channel before the service is bound and the
        // running flag is set.
        ChannelManager.getInstance().onOpen(channel)

        // bind service
        ControlServiceManager.bind(ControlServiceManager.instance)

        // noinspection WrongConstant
        CarLinkProcessManager.setRunningFlag(4)

        CommonUtils.reportBackgroundLaunch()
    }

    override fun onClose(channel: Channel, code: Int, reason: String?) {
        LogUtils2.logInfo("ChannelApplication","onClose channel = $channel")
        LogUtils2.logInfo("ChannelApplication", "code $code, reason:$reason")

        // Clears the same flag value 4 that onOpen sets, and does so before ChannelManager handles
        // the close.
        CarLinkProcessManager.CarLinkProcessAccessor.getInstance().clearRunningFlag(4)

        ChannelManager.getInstance().onClose(channel, code, reason)
    }

    override fun onError(channel: Channel, code: Int, reason: String?) {
        LogUtils2.logInfo("ChannelApplication", "onError channel = $channel")
        LogUtils2.logInfo("ChannelApplication", "errorCode $code, errorMessage:$reason")

        ChannelManager.getInstance().onError(channel, code, reason)
    }

    override fun onMessage(channel: Channel, message: ButtonAdapter) {
        LogUtils2.logDebugLong("ChannelApplication", "onReceiveMessage channel = $channel")

        ChannelManager.getInstance().onMessage(channel, message)
    }


}
