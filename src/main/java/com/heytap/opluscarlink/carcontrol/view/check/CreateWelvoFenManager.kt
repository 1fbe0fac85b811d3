/*
 * Private factory that obtains a WelvoFenManager through getInstance with the application context.
 */
package com.heytap.opluscarlink.carcontrol.view.check

import app.CarStatusUtils
import app.carlink.WelvoFenManager

private fun createWelvoFenManager(): WelvoFenManager =
    WelvoFenManager.getInstance(CarStatusUtils.applicationContext)
