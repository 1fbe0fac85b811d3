/*
 * Each invocation builds a new CarConnectionHelper on CarStatusUtils.applicationContext, and
 * nothing is cached.
 */
package com.heytap.opluscarlink.carcontrol.fusion

import app.CarStatusUtils

internal object CarConnectionHelperFactory : () -> CarConnectionHelper {
    override fun invoke(): CarConnectionHelper {
        return CarConnectionHelper(CarStatusUtils.applicationContext)
    }

}
