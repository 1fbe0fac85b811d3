/*
 * Selects by kind one of five deferred actions on two untyped inputs. These are completing an
 * execution callback, passing an API response to one of two resource helpers, or removing a
 * listener from a connector. Only the inputs a branch needs are cast, so kind 1 ignores second.
 */
package androidx.room

import com.oplus.carlink.data.rke.RkeService
import com.platform.usercenter.basic.core.mvvm.ApiResponse
import com.platform.usercenter.basic.core.mvvm.NetworkBoundResource
import com.platform.usercenter.basic.core.mvvm.NetworkResource
import java.util.ArrayList
import java.util.function.Consumer
import org.solrafen.android.ccc.digitalkey.ServiceConnector

class TwoArgTaskRunnable(
    val kind:Int,
    val first:Any?,
    val second:Any?
) : Runnable {
    override fun run() {
        when (kind) {
            0 -> {
                ArrayList<Any>(0)
                throw NullPointerException()
            }
            1 -> {
                val callback = first as RkeService.ExecutionCallback
                callback.onComplete()
                return
            }
            2 -> {
                // The resource and its response go to the static handler as they are, null
                // included. Kind 3 does the same for the other resource type.
                val resource = first as NetworkBoundResource<*>?
                val response = second as ApiResponse<*>?
                NetworkBoundResource.handleApiResponse(resource, response)
                return
            }
            3 -> {
                val resource = first as NetworkResource<*>?
                val response = second as ApiResponse<*>?
                NetworkResource.handleApiResponse(resource, response)
                return
            }
            else -> {
                val connector = first as ServiceConnector
                // Any kind from 4 upward lands here, and second, possibly null, is removed from
                // the connector's disconnectListeners.
                val listener = second as Consumer<*>?
                connector.disconnectListeners.remove(listener)
                return
            }
        }
    }

}
