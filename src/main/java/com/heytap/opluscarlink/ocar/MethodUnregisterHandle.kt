/*
 * Unregisters one content method when disposed, by removing it from the owning
 * ContentMethodRegistry's handlers.
 */
package com.heytap.opluscarlink.ocar

import android.os.Bundle
import kotlinx.coroutines.DisposableHandle

class MethodUnregisterHandle(
    val owner: AbstractContentProvider.ContentMethodRegistry,
    val method: String,
    val contentMethod: suspend (String?, Bundle?) -> Bundle?
) : DisposableHandle {
    override fun dispose() {
        // Both the name and the handler are passed, so only this handler's registration under
        // method is targeted.
        owner.handlers.remove(method, contentMethod)
    }
}
