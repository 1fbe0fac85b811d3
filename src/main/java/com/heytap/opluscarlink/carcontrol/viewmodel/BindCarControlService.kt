/*
 * Binds the control service manager's instance through the manager's own bind call.
 */
package com.heytap.opluscarlink.carcontrol.viewmodel

import com.oplus.carlink.data.control.ControlServiceManager

fun bindCarControlService() {
    ControlServiceManager.bind(ControlServiceManager.instance)
}
