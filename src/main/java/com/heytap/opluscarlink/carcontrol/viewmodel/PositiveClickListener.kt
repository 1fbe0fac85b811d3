/*
 * Resumes a waiting coroutine with true when the dialog's positive button is clicked.
 */
package com.heytap.opluscarlink.carcontrol.viewmodel

import android.content.DialogInterface

import kotlin.Result

import kotlinx.coroutines.CancellableContinuation
import kotlinx.coroutines.flow.MutableStateFlow

class PositiveClickListener(val state: MutableStateFlow<Boolean>, val continuation: CancellableContinuation<Boolean>) :
    DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface?, which: Int) {
        // Only the first callback to flip the flag resumes, because a second resume would throw.
        if (state.compareAndSet(expect = false, update = true)) {
            continuation.resumeWith(Result.success(true))
        }
    }
}
