/*
 * Private factory that obtains a CarKeyBroadcaster through getInstance with the application
 * context.
 */
package com.heytap.opluscarlink.carcontrol.view.check

import app.CarStatusUtils
import carlink.CarKeyBroadcaster

private fun createCarKeyBroadcaster(): CarKeyBroadcaster =
    CarKeyBroadcaster.getInstance(CarStatusUtils.applicationContext)
