/*
 * Runs one of four deferred actions chosen by kind, taking its inputs from the untyped first and
 * second fields with casts that match that branch. Kind 0 schedules more work on the main looper.
 * Kind 1 starts an asynchronous OkHttp GET with the given URL and callback. Kind 2 passes a result
 * to a callback, and every other value hands a response to a static handler.
 */
package androidx.profileinstaller

import android.content.Context
import android.os.Looper
import com.heytap.msp.sdk.common.utils.OkHttpUtil
import com.oplus.carlink.data.rke.RequestPermissionsCallback
import com.oplus.carlink.data.rke.ResultCallback
import com.platform.usercenter.basic.core.mvvm.CoreResponse
import com.platform.usercenter.basic.core.mvvm.protocol.BaseProtocolTokenHandleBound
import java.util.Random

class i_2(
    val kind:Int,
    val first: Any?,
    val second:Any?
) : Runnable {
    override fun run() {
        when (kind) {

            0 -> {
                // Only second is read here. The delay is 5000 ms plus nextInt(1000), because
                // max(1000, 1) is 1000 and nextInt returns 0 to 999. So the posted runnable fires
                // between 5.000 and 5.999 seconds later, spreading repeated runs apart.
                val context = second as Context?
                ProfileInstallerInitializer.Handler28Impl.createAsync(Looper.getMainLooper()).postDelayed(
                    androidx.emoji2.text.m_2(
                        1,
                        context
                    ), (Random().nextInt(
                        Math.max(
                            1000,
                            1
                        )
                    ) + 5000).toLong()
                )
                return
            }

            1 -> {
                // Both the URL and the callback may be null, and they are passed to the GET helper
                // unchanged.
                val url = first as String?
                val callback = second as okhttp3.Callback?
                OkHttpUtil.runGetAsync(
                    url,
                    callback
                )
                return
            }

            2 -> {
                val callback = first as ResultCallback
                // The result is cast to Void?, which has no instances, so the callback always
                // receives null here.
                val result = second as Void?
                val code = RequestPermissionsCallback.DEFAULT_CODE
                callback.onResult(result)
                return
            }

            else -> {
                // Any kind from 3 upward lands here, and the bound object and the response go to
                // the static handler as they are.
                val bound = first as BaseProtocolTokenHandleBound<*>?
                val response = second as CoreResponse<*>?
                BaseProtocolTokenHandleBound.handleResponse(bound, response)
                return
            }
        }
    }
}
