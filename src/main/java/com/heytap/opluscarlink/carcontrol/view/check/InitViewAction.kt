/*
 * Suspending activity extension that only delegates to startCheck and returns when that call
 * returns.
 */
package com.heytap.opluscarlink.carcontrol.view.check

suspend fun WelvoFenCheckActivity.initViewAction() {
    startCheck()
}
