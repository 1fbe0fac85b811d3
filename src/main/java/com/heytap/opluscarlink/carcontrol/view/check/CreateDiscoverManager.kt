/*
 * Private factory that obtains a DiscoverManager through getInstance with the application context.
 */
package com.heytap.opluscarlink.carcontrol.view.check

import app.CarStatusUtils
import carlink.oaf.discovery.DiscoverManager

private fun createDiscoverManager() =
    DiscoverManager.getInstance(CarStatusUtils.applicationContext)
