/*
 * Runs one of three deferred actions chosen by a_5, casting b and c to the types that action
 * needs, so a mismatched pairing throws ClassCastException only when run. Case 0 writes view tags,
 * case 2 hands a wrapped key to a callback, and any other value dispatches through ClientProxy.
 */
package androidx.constraintlayout.motion.widget

import android.view.View
import com.oplus.carlink.data.rke.DigitalKeyBean
import com.oplus.carlink.data.rke.ResultCallback
import com.oplus.channel.client.ClientProxy
import org.solrafen.android.ccc.digitalkey.DigitalKeyData

class x_2(
    @JvmField val a_5: Int,
    @JvmField val b: Any?,
    @JvmField val c: Any?,
) : Runnable {
    override fun run() {
        when (a_5) {
            0 -> {
                val transitionTags = b as z_2
                val viewArr = c as Array<View>

                // A key of -1 skips that tagging pass.
                if (transitionTags.p != -1) {
                    for (view in viewArr) {
                        // nanoTime is read once per view, so later views in the array get slightly
                        // larger stamps.
                        view.setTag(transitionTags.p, System.nanoTime())
                    }
                }

                if (transitionTags.q != -1) {
                    for (i in viewArr.indices) {
                        viewArr[i].setTag(transitionTags.q, null)
                    }
                }
            }

            // A null DigitalKeyData reaches the callback as null rather than as a wrapped bean.
            2 -> {
                (b as ResultCallback).onResult((c as DigitalKeyData?)?.let {
                    DigitalKeyBean(
                        it
                    )
                })
            }

            else -> {
                ClientProxy.dispatch(b as ClientProxy, c as String?)
            }
        }
    }
}
