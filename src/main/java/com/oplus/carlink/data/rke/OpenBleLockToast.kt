/*
 * Shows message as a toast through CarStatusUtils from a coroutine.
 */
package com.oplus.carlink.data.rke

import app.CarStatusUtils

suspend fun openBleLockToast(message: String) {
    CarStatusUtils.showToastMessage(message)
}
