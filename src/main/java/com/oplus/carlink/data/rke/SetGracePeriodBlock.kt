/*
 * Function object that sets the user authentication grace period for one digital key through the
 * framework; results reach callback through SetGracePeriodCallback.
 */
package com.oplus.carlink.data.rke

import android.text.TextUtils
import android.util.Log
import org.solrafen.android.ccc.digitalkey.SetGracePeriodCall

class SetGracePeriodBlock(
    private val manager: DigitalKeyFrameworkManager,
    private val digitalKeyId: String,
    private val gracePeriod: Long,
    private val callback: ResultCallback<Void?>
) : () -> Unit {

    override fun invoke() {
        manager.digitalKeyFramework?.let {
            val setGracePeriodCallback = SetGracePeriodCallback(manager, callback)
            Log.d("DigitalKeyFramework", "setUserAuthenticationGracePeriod")
            // An empty key skips the remote call and reports 30019 through onRemoteError; a null
            // framework sends nothing and callback is not invoked.
            if (TextUtils.isEmpty(digitalKeyId)) {
                setGracePeriodCallback.onRemoteError(30019)
            } else {
                it.enqueueRemoteCall(SetGracePeriodCall(digitalKeyId, gracePeriod, setGracePeriodCallback), setGracePeriodCallback)
            }
        }
    }

}
