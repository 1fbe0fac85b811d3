/*
 * Adapts a digital key client's authorization check to a coroutine continuation. A
 * CheckAuthorizationsCallback then resumes the continuation with the Int result or with the error.
 */
package com.oplus.carlink.data.rke

import kotlin.coroutines.Continuation
import org.solrafen.android.ccc.digitalkey.DigitalKeyClient

internal class CheckAuthorizationsAction(
    private val digitalKeyId: String,
) : Function2<DigitalKeyClient, Continuation<Int>, Unit> {
    override fun invoke(
        safeCall: DigitalKeyClient,
        it: Continuation<Int>,
    ) {
        safeCall.checkAuthorizations(digitalKeyId, CheckAuthorizationsCallback(it))
    }
}
