package com.heytap.opluscarlink.carcontrol.channel

import androidx.core.util.CommonUtils
import hapchannel.Channel
import hapchannel.ChannelMessage
import com.oplus.carlink.data.control.ControlServiceManager
import com.oplus.carlink.data.notice.CarLinkProcessManager
import com.oplus.carlink.domain.utils.LogUtils2
import hapinfo.ChannelInfo
import org.brivirel.features.channel.a_2

class ChannelEventListener : a_2.a_3 {

    override fun a(info: ChannelInfo) {
        LogUtils2.logInfo("ChannelApplication", "Check hap app, pkgName:" + info.packageName)
        // The returned instance is discarded here.
        ChannelManager.getInstance()
    }

    override fun b(channel: Channel) {
        LogUtils2.logInfo("ChannelApplication", "onOpen channel = $channel")

        // The channel is handed to ChannelManager before the service is bound and flag 4 is set.
        ChannelManager.getInstance().b(channel)

        // bind service
        ControlServiceManager.bind(ControlServiceManager.instance)

        // noinspection WrongConstant
        CarLinkProcessManager.setRunningFlag(4)

        CommonUtils.reportBackgroundLaunch()
    }

    override fun c(channel: Channel, code: Int, reason: String?) {
        LogUtils2.logInfo("ChannelApplication","onClose channel = $channel")
        LogUtils2.logInfo("ChannelApplication", "code $code, reason:$reason")

        // Flag 4, set when the channel opens, is cleared before ChannelManager receives the close.
        CarLinkProcessManager.CarLinkProcessAccessor.getInstance().clearRunningFlag(4)

        ChannelManager.getInstance().c(channel, code, reason)
    }

    override fun d(channel: Channel, code: Int, reason: String?) {
        LogUtils2.logInfo("ChannelApplication", "onError channel = $channel")
        LogUtils2.logInfo("ChannelApplication", "errorCode $code, errorMessage:$reason")

        ChannelManager.getInstance().d(channel, code, reason)
    }

    override fun e(channel: Channel, message: ChannelMessage) {
        LogUtils2.logDebugLong("ChannelApplication", "onReceiveMessage channel = $channel")

        ChannelManager.getInstance().e(channel, message)
    }


}
