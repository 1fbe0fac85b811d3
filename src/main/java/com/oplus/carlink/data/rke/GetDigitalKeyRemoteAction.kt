/*
 * Starts a digital key lookup on a client. GetDigitalKeyCallback then resumes the continuation
 * with a DigitalKeyBean or with the error.
 */
package com.oplus.carlink.data.rke

import kotlin.coroutines.Continuation
import org.solrafen.android.ccc.digitalkey.DigitalKeyClient

internal class GetDigitalKeyRemoteAction(
    private val digitalKeyId: String,
) : Function2<DigitalKeyClient, Continuation<DigitalKeyBean>, Unit> {
    override fun invoke(
        safeCall: DigitalKeyClient,
        it: Continuation<DigitalKeyBean>,
    ) {
        safeCall.getDigitalKey(digitalKeyId, GetDigitalKeyCallback(it))
    }
}
