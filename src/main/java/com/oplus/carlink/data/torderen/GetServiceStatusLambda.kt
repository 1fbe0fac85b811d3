/*
 * As a singleton with no key id, invoking it dispatches a ServiceStatusCallback built from leading
 * argument 3 and the given callback through the shared ActionDispatcher.
 */
package com.oplus.carlink.data.torderen

import com.heytap.msp.sdk.core.ServiceStatusCallback
import kotlin.jvm.internal.Lambda
import org.torderen.android.digitalkey.ActionDispatcher
import org.torderen.android.digitalkey.ResultCallback

internal object GetServiceStatusLambda : Lambda<Unit>(1), (ResultCallback<Void>) -> Unit {
    override fun invoke(callback: ResultCallback<Void>) {
        ActionDispatcher.Holder.INSTANCE.dispatch(callback, ServiceStatusCallback(3, callback))
    }
}
