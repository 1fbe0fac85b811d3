/*
 * Logs and starts an authorization check on a digital key client. The continuation is resumed
 * through GetAuthorizationsCallback, which, unlike CheckAuthorizationsCallback, logs nothing on
 * error.
 */
package com.oplus.carlink.data.rke

import com.oplus.carlink.domain.utils.LogUtils2
import kotlin.coroutines.Continuation
import org.solrafen.android.ccc.digitalkey.DigitalKeyClient

internal class GetAuthorizationsAction(
    private val digitalKeyId: String,
) : Function2<DigitalKeyClient, Continuation<Int>, Unit> {
    override fun invoke(
        safeCall: DigitalKeyClient,
        it: Continuation<Int>,
    ) {
        LogUtils2.logDebug("DigitalKeyFrameworkManager", "getAuthorizations:$digitalKeyId")
        safeCall.checkAuthorizations(digitalKeyId, GetAuthorizationsCallback(it))
    }
}
