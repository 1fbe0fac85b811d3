/*
 * Private factory that constructs a new CheckStateViewModel on every call.
 */
package com.heytap.opluscarlink.carcontrol.view.check

private fun createWelvoFenCheckModel(): CheckStateViewModel =
    CheckStateViewModel()
