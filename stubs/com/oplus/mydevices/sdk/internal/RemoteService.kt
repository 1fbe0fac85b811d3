// Stand-in for the my-devices SDK's remote-service callback type (com.oplus.mydevices.sdk.internal.RemoteService).
package com.oplus.mydevices.sdk.internal

import android.os.Bundle

class RemoteService {
    fun interface ResultCallback {
        fun onResult(result: Bundle?)
    }
}
