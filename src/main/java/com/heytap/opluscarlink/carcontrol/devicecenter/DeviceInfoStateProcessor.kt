/*
 * Maps an ExportCarStatus to the card's DeviceInfoState. An inactive car that is activating gets a
 * fixed disconnected/connecting state. Every other case gets the title, description and action
 * looked up for an error code.
 */
package com.heytap.opluscarlink.carcontrol.devicecenter

import app.CarStatusUtils
import com.heytap.opluscarlink.R
import com.heytap.opluscarlink.carcontrol.utils.CarControlUtils
import com.oplus.carlink.data.errorcode.ErrorCodeManager
import com.oplus.carlink.domain.entity.devicecenter.DeviceInfoState
import com.oplus.carlink.domain.entity.export.ExportCarStatus

class DeviceInfoStateProcessor {
    fun buildDeviceInfoState(status: ExportCarStatus): DeviceInfoState {
        if (!status.isActive && CarControlUtils.isActivating(status)) {
            val context = CarStatusUtils.applicationContext
            return DeviceInfoState(
                context.getString(R.string.car_status_state_disconnected),
                context.getString(R.string.connecting),
                true,
                true,
                null,
                null,
                null
            )
        }
        // An inactive car that is not activating uses code 2037, and an active car uses 0.
        val errorCode = if (!status.isActive) 2037 else 0
        val statusItem = CarStatusUtils.getStatusActionItem(errorCode, ErrorCodeManager.getInstance(), null)
        // Only action types 0, 1 and 2 pass through, and any other value becomes null.
        val actionType = when (statusItem.actionType) {
            0 -> 0
            1 -> 1
            2 -> 2
            else -> null
        }
        // A missing title or description becomes an empty string, and statusItem.action fills both
        // the fifth and seventh fields.
        return DeviceInfoState(
            statusItem.title ?: "",
            statusItem.desc ?: "",
            false,
            true,
            statusItem.action,
            actionType,
            statusItem.action
        )
    }
}
