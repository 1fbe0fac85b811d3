/*
 * Runs one of five deferred actions chosen by kind on two untyped inputs, mostly forwarding them
 * to a callback or a static helper. Kinds 2 and 3 deliver an error or a result to the same
 * callback type, and kind 1 sets a checkbox icon. The default branch reads a DigitalKeyData value
 * from the bundle in second, picking the read path by SDK level.
 */
package androidx.room

import android.graphics.drawable.Drawable
import android.os.Build
import android.os.Bundle
import com.garberex.appcompat.checkbox.COUICheckBox
import com.heytap.opluscarlink.carcontrol.view.BundleUtils
import com.oplus.carlink.data.rke.GetDigitalKeyResultCallback
import com.oplus.carlink.data.rke.OpenBluetoothCallback
import com.oplus.carlink.data.rke.ResultCallback
import java.util.Collections
import org.torderen.android.digitalkey.DigitalKeyData
import org.torderen.android.digitalkey.KeyStatusListenerStub

class s_2(
    val kind:Int,
    val first: Any?,
    val second:Any?
) : Runnable {
    override fun run() {
        when (kind) {

            0 -> {
                Collections.emptyList<Any>()
                throw NullPointerException()
            }

            1 -> {
                // Both the checkbox and the drawable may be null, and they are passed to the
                // static setter unchanged.
                val checkBox = first as COUICheckBox?
                val drawable = second as Drawable?
                COUICheckBox.setSystemCheckBoxIcon(checkBox, drawable)
                return
            }

            2 -> {
                val callback = first as ResultCallback
                val error = second as Throwable?
                val code = GetDigitalKeyResultCallback.code
                // The error from second is passed to onError as it is, null included.
                callback.onError(error)
                return
            }

            3 -> {
                val callback = first as ResultCallback
                // A Void? cast can only yield null, so onResult always receives null.
                val result = second as Void?
                val code = OpenBluetoothCallback.INITIAL_CODE
                callback.onResult(result)
                return
            }

            else -> {
                val bundle = second as Bundle?
                val code = KeyStatusListenerStub.DEFAULT_CODE
                try {
                    // The bundle's class loader is set to the one that loaded DigitalKeyData
                    // before reading, so that unparcelling can find the custom class. A null
                    // bundle throws at the !! and is caught below.
                    bundle!!.classLoader = DigitalKeyData::class.java.classLoader
                    // On API 33 and later a helper reads the value; older versions use the untyped
                    // getParcelable with the key "data".
                    if (Build.VERSION.SDK_INT >= 33) {
                        val data = BundleUtils.getData(bundle) as DigitalKeyData?
                    } else {
                        val parcelable = bundle.getParcelable<DigitalKeyData>("data")
                    }
                    throw NullPointerException()
                } catch (e: Exception) {
                    // Any Exception from the block above is swallowed, and run simply returns.
                    return
                }
            }
        }
    }
}
