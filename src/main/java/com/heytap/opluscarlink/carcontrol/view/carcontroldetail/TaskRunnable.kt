/*
 * Runs one of four deferred jobs, selected by taskType, on a payload cast to the type that job
 * needs. Type 0 shows the presenter's alert tips prompting to see all skills, and type 1 starts a
 * refresh header's animation. Type 2 builds the log tag and registers a content observer for the
 * log switch. Any other value writes a log event row through a content provider. A payload of the
 * wrong type throws ClassCastException when run() executes.
 */
package com.heytap.opluscarlink.carcontrol.view.carcontroldetail

import android.content.ContentValues
import android.content.Context
import android.util.Log
import app.channel.ChannelLog
import app.channel.LogSwitchObserver
import com.garberex.appcompat.tips.def.COUIDefaultTopTipsView
import com.heytap.opluscarlink.R
import com.heytap.opluscarlink.carcontrol.view.TopTipsCloseListener
import compat.ContextResources.DrawableLoader as DrawableUtils
import refresh.DefaultRefreshHeader
import trackdata.LogEventData
import statisticsprovider.LogProvider

internal class TaskRunnable(
    private val taskType: Int,
    private val payload: Any
) : Runnable {
    override fun run() {
        when (taskType) {
            0 -> {
                val presenter = payload as DetailCarControlPresenter
                // The source and visibility flag are set before the view is filled in, and the
                // background update comes last, after the close listener is attached.
                presenter.alertTipsSource = DetailCarControlPresenter.SEE_ALL_SKILLS
                presenter.carDetailViewModel.statusInfoHolder.alertTipsVisible.set(true)
                val view: COUIDefaultTopTipsView = presenter.getAlertTipsView()
                val context = presenter.context
                view.setStartIcon(DrawableUtils.getDrawable(context, R.drawable.ic_top_tips_warning))
                view.setTipsText(context.getString(R.string.see_all_skills))
                view.setCloseDrawable(DrawableUtils.getDrawable(context, R.drawable.coui_ic_toptips_close))
                view.setCloseBtnListener(TopTipsCloseListener(1, presenter))
                presenter.updateTopTipsBackground()
            }
            1 -> {
                payload as DefaultRefreshHeader
                // Nothing plays when the header has no animation view.
                payload.animationView?.playAnimation()
            }
            2 -> {
                val payload = payload as Context
                // Any failure inside this block is caught here and only logged. Examples are a
                // package name with no dot, where lastIndexOf gives -1 and substring throws, or a
                // null logSwitchUri.
                val result = runCatching {
                    ChannelLog.switchObserver = LogSwitchObserver(null)
                    val pkg = payload.packageName
                    // The tag ends with the last package segment, including its leading dot,
                    // followed by one more dot; package a.b.c ends the tag with .c. and nothing
                    // after.
                    ChannelLog.logTag = "Channel.Client[1000028]" + pkg.substring(pkg.lastIndexOf("."), pkg.length) + "."
                    ChannelLog.switchObserver?.let {
                        // notifyForDescendants is false, so the observer hears changes to this
                        // exact URI only.
                        payload.contentResolver.registerContentObserver(ChannelLog.logSwitchUri!!, false, it)
                    }
                }
                val e = result.exceptionOrNull()
                if (e != null) {
                    val detail = e.message + " exception:"
                    val tag: String
                    val msg: String
                    // Both branches use the same tag. A debuggable build puts the thread name
                    // first; otherwise the detail comes before the fixed text.
                    if (ChannelLog.debuggable) {
                        tag = "ChannelClientLogUtil" + ChannelLog.logTag
                        msg = "(" + Thread.currentThread().name + ")registerContentObserver error" + detail
                    } else {
                        tag = "ChannelClientLogUtil" + ChannelLog.logTag
                        msg = detail + "registerContentObserver error"
                    }
                    Log.e(tag, msg)
                }
            }
            else -> {
                payload as LogEventData
                val context = payload.context
                // Without a context no row is written. appId is always 0, and the remaining
                // columns come from the event.
                if (context != null) {
                    val values = ContentValues()
                    values.put("appId", 0)
                    values.put("appPackage", context.packageName)
                    values.put("logTag", payload.eventId)
                    values.put("eventID", payload.eventName)
                    values.put("logMap", payload.logMap)
                    // An insert failure is printed and then dropped, so the code that posted this
                    // runnable never sees it.
                    try {
                        context.contentResolver.insert(LogProvider.contentUri, values)
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
            }
        }
    }
}
