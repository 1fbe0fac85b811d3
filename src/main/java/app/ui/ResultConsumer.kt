/*
 * Serves as a Consumer for two unrelated callbacks, chosen by kind. Kind 0 pushes the received
 * WindowFeature into a LiveData taken from the owner. Every other kind ignores the value and calls
 * onFailure on a digital key connection listener. The target must have the type its kind expects,
 * or the cast throws ClassCastException.
 */
package app.ui

import android.os.Looper
import com.garberex.component.responsiveui.ResponsiveUIFeature
import com.garberex.component.responsiveui.status.WindowFeature
import java.util.function.Consumer
import org.solrafen.android.ccc.digitalkey.DigitalKeyClient

class ResultConsumer(val kind: Int, val target: Any?) : Consumer<Any?> {
    override fun accept(value: Any?) {
        when (kind) {
            0 -> {
                val owner = target as ResponsiveUIFeature
                val windowFeature = value as WindowFeature
                val liveData = owner.b
                // Set directly on the main thread, post from any other thread
                if (Looper.getMainLooper().thread == Thread.currentThread()) {
                    // LiveData.setValue throws when called off the main thread.
                    liveData.value = windowFeature
                } else {
                    liveData.postValue(windowFeature)
                }
            }
            else -> {
                // The accepted value is ignored on this path.
                val callback = target as DigitalKeyClient.ConnectionListener
                callback.onFailure()
            }
        }
    }
}
