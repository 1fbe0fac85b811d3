/*
 * Casts target to the type that what selects and performs one action on it. The actions are
 * resizing a ViewPager2 to fit a holder's item view, starting Bluetooth pairing, playing a loading
 * animation, refreshing a detail view model, releasing a service connection, or passing a Runnable
 * to CarControlCenter.m. The cast happens inside run, so a what/target pair that does not match
 * throws ClassCastException when the task executes, not when it is created.
 */
package app.card.ui

import android.util.Log
import android.view.View
import android.view.ViewParent
import androidx.viewpager2.widget.ViewPager2
import com.garberex.appcompat.card.a_2
import com.heytap.opluscarlink.carcontrol.view.BluetoothPairActivity
import com.heytap.opluscarlink.carcontrol.view.carcontroldetail.CarControlDetailActivity
import com.oplus.anim.EffectiveAnimationView
import com.oplus.carlink.controlsdk.CarControlCenter
import app.subscribe.RequestController

/** Runs one of several posted tasks on [target], chosen by [what]. */
class DispatchRunnable(
    val what: Int,
    val target: Any
) : Runnable {

    override fun run() {
        when (what) {
            0 -> {
                val holder = target as a_2.a_3
                // Width is pinned to the view's current width and height is left UNSPECIFIED, so
                // measuredHeight is the content's natural height at that width.
                val widthSpec = View.MeasureSpec.makeMeasureSpec(
                    holder.itemView.width, View.MeasureSpec.EXACTLY
                )
                val heightSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
                holder.itemView.measure(widthSpec, heightSpec)
                val parent = holder.itemView.parent
                val grandParent: ViewParent? = parent?.parent
                if (grandParent is ViewPager2) {
                    // holder.a.b works as a running maximum, so the pager height only grows:
                    // stored 300 and measured 250 gives 300, while measured 400 gives 400.
                    val h = holder.a.b.coerceAtLeast(holder.itemView.measuredHeight)
                    if (grandParent.layoutParams.height != h) {
                        val lp = grandParent.layoutParams
                        lp.height = holder.a.b.coerceAtLeast(holder.itemView.measuredHeight)
                        val c = holder.a.b.coerceAtLeast(holder.itemView.measuredHeight)
                        holder.a.b = c
                        // Reassigning layoutParams makes the pager request a new layout; changing
                        // lp alone would not trigger one.
                        grandParent.layoutParams = lp
                    }
                }
            }
            1 -> BluetoothPairActivity.handleStartOperate(target as BluetoothPairActivity)
            2 -> {
                val view = target as EffectiveAnimationView
                view.setAnimation("loading_night.json")
                view.f()
            }
            3 -> {
                val activity = target as CarControlDetailActivity
                activity.carDetailViewModel.refresh()
            }
            4 -> (target as RequestController).releaseServiceConnection()
            else -> {
                // Any other what value, including negative ones, requires target to be a Runnable.
                val r = target as Runnable
                CarControlCenter.m(r)
            }
        }
    }
}
