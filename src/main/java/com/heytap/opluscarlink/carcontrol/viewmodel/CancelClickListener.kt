/*
 * Resumes a waiting coroutine with false when a dialog is cancelled.
 */
package com.heytap.opluscarlink.carcontrol.viewmodel

import android.content.DialogInterface

import kotlin.Result

import kotlinx.coroutines.CancellableContinuation
import kotlinx.coroutines.flow.MutableStateFlow

class CancelClickListener(val state: MutableStateFlow<Boolean>, val continuation: CancellableContinuation<Boolean>) :
    DialogInterface.OnCancelListener {
    override fun onCancel(dialog: DialogInterface?) {
        // Only the first callback to flip the flag resumes the continuation, since resuming a
        // continuation twice throws.
        if (state.compareAndSet(expect = false, update = true)) {
            continuation.resumeWith(Result.success(false))
        }
    }
}
