/*
 * Invoking it with a callback hands the shared ActionDispatcher a ControlRequestAdapter built from
 * leading argument 3, the key id and that callback.
 */
package com.oplus.carlink.data.torderen

import com.heytap.opluscarlink.ControlRequestAdapter
import kotlin.jvm.internal.Lambda
import org.torderen.android.digitalkey.ActionDispatcher
import org.torderen.android.digitalkey.ResultCallback

internal class CheckPermissionLambda(
    private val keyId: ByteArray?
) : Lambda<Unit>(1), (ResultCallback<Boolean>) -> Unit {
    override fun invoke(callback: ResultCallback<Boolean>) {
        ActionDispatcher.Holder.INSTANCE.dispatch(callback, ControlRequestAdapter(3, keyId, callback))
    }
}
