/*
 * Holds six deferred actions selected by kind, each casting the single target to what it needs.
 * The default branch may first register a content observer, when a flag on the proxy asks for it.
 * It then pulls a command list through a client, closes that client on every path, and runs the
 * commands only when the pull result is not idle. Exceptions thrown while registering or pulling
 * are caught and logged rather than passed out of those steps.
 */
package androidx.profileinstaller

import android.animation.AnimatorSet
import android.content.Context
import app.channel.ChannelLog
import banner.CarControlButtonBannerAdapter
import com.heytap.opluscarlink.R
import com.heytap.opluscarlink.carcontrol.view.alert.ActionClickListener
import com.heytap.opluscarlink.carcontrol.view.alert.DispatchClickListener
import com.heytap.opluscarlink.carcontrol.view.carcontroldetail.DetailCarControlPresenter
import com.heytap.opluscarlink.carcontrol.view.check.WelvoFenCheckActivity
import com.oplus.channel.client.ClientProxy
import java.util.Collections
import resources.DrawableUtils

class j_2(
    val kind:Int,
    val target:Any?
) : Runnable {
    override fun run() {
        when (kind) {

            0 -> {
                val context = target as Context
                // A new f_2 instance is created on every run and passed with ProfileInstaller.a
                // and false.
                ProfileInstaller.writeProfile(context, f_2(), ProfileInstaller.a, false)
                return
            }

            1 -> {
                Collections.emptyList<Any>()
                throw NullPointerException()
            }

            2 -> {
                val presenter = target as DetailCarControlPresenter
                DetailCarControlPresenter.controlItems
                // tipsType is set and the top tips area is made visible before the view is filled
                // in. updateTopTips runs last, once the icon, the text and both button listeners
                // are in place.
                presenter.tipsType = 3
                presenter.fragment.viewModel.topTipsVisible.set(true)
                val tipsView = presenter.getTopTipsView()
                val mContext = presenter.context
                tipsView.setStartIcon(DrawableUtils.getDrawable(mContext, R.drawable.ic_top_tips_warning))
                tipsView.setTipsText(mContext.getString(R.string.add_my_car_card_tips))
                tipsView.setNegativeButton(mContext.getString(R.string.ignore_top_tips))
                tipsView.setPositiveButton(mContext.getString(R.string.go_add_my_card))
                // Both buttons get listeners built from 1 and the presenter; the two listener
                // classes decide what each button does.
                tipsView.setNegativeButtonListener(DispatchClickListener(1, presenter))
                tipsView.setPositiveButtonListener(ActionClickListener(1, presenter))
                // A null listener removes click handling from the tips view as a whole, while the
                // listeners just set on its buttons stay.
                tipsView.setOnClickListener(null)
                presenter.updateTopTips()
                return
            }

            3 -> {
                val adapter = target as CarControlButtonBannerAdapter
                DetailCarControlPresenter.controlItems
                // The adapter is only disabled here; nothing else is read from it.
                adapter.setEnable(false)
                return
            }

            4 -> {
                val haloAnimatorSet = target as AnimatorSet
                WelvoFenCheckActivity.haloScales
                haloAnimatorSet.start()
                return
            }

            else -> {
                val proxy = target as ClientProxy
                // Registration is tried only while needRegisterObserver is true. Success clears
                // the flag so later runs skip it, and a failure sets it back to true so the next
                // run tries again.
                val needRegister = proxy.needRegisterObserver
                val tag = proxy.tag
                if (needRegister) {
                    ChannelLog.logDebug(tag, "tryRegisterContentObserver")
                    // The context comes from a lazy value and may be null. In that case the safe
                    // calls skip registration, the block still finishes, and the flag is cleared
                    // as if registration had succeeded.
                    val registerResult = runCatching {
                        (proxy.lazyContext.value as Context?)?.contentResolver?.registerContentObserver(
                            proxy.uri,
                            false,
                            proxy.observer
                        )
                        proxy.needRegisterObserver = false
                    }
                    val registerError = registerResult.exceptionOrNull()
                    if (registerError != null) {
                        ChannelLog.logError(tag, "try registerContentObserver error " + registerError.message)
                        proxy.needRegisterObserver = true
                    }
                }
                val pullResult = runCatching {
                    val client = proxy.acquireClient()
                    // A missing client is not treated as an error. It yields an empty, non-idle
                    // result, so an empty command list is then run.
                    if (client == null) {
                        ChannelLog.logInfo(tag, "pullCommand with null client ")
                        ClientProxy.PullResult(emptyList(), false)
                    } else {
                        // The finally block closes the client even when call throws, and the
                        // exception then reaches the outer runCatching.
                        val bundle = try {
                            client.call("pullCommand", proxy.clientName, null)
                        } finally {
                            client.close()
                        }
                        // The bundle returned by the call is turned into a PullResult by the
                        // proxy, and that result is what the branch below acts on.
                        proxy.parsePullResult(bundle)
                    }
                }
                val pullError = pullResult.exceptionOrNull()
                if (pullError != null) {
                    ChannelLog.logError(tag, "pullAndRunCommand exception = " + pullError.message + " ")
                }
                // When the pull threw, the fallback result is empty and idle, so no commands run
                // after an exception.
                val result = pullResult.getOrDefault(ClientProxy.PullResult(emptyList(), true))
                // An idle result is only logged. A non-idle one always reaches runCommands, even
                // with an empty list.
                if (result.idleState) {
                    ChannelLog.logInfo(tag, "pullAndRunCommand pullResult.idleState = true ")
                } else {
                    val commands = result.commands
                    ChannelLog.logInfo(tag, "pullAndRunCommand commandList = $commands")
                    proxy.runCommands(commands)
                }
                return
            }
        }
    }
}
