/*
 * Adapts one exported car control instruction to a ModeItem card: initItem copies the
 * instruction's id, name, icon, style data and status flags into the inherited fields. The
 * constructor only stores the instruction, so initItem must run with a Context before the item is
 * displayed.
 */
package com.heytap.opluscarlink.carcontrol.viewmodel.data

import android.content.Context
import androidx.annotation.Keep
import androidx.core.content.ContextCompat
import com.heytap.opluscarlink.R
import com.heytap.opluscarlink.carcontrol.utils.CarControlUtils
import com.oplus.carlink.domain.entity.control.ClickStatus
import com.oplus.carlink.domain.entity.export.ExportInstruction
import com.oplus.iotui.model.ModeItem
import theme.ThemeAttrResolver

/**
 * 卡片数据适配类
 *
 */
@Keep
class ControlModeItem(exportInstruction: ExportInstruction) : ModeItem() {
    private val mExportInstruction: ExportInstruction = exportInstruction
    val exportInstruction: ExportInstruction
        get() {
            return mExportInstruction
        }

    private fun isItemEnabled(): Boolean {
        val hasDisableFlag = ClickStatus.hasDisableFlag(mExportInstruction.clickStatus)
        return !hasDisableFlag
    }

    private fun isItemLoading(): Boolean {
        // Status 2 and 3 show loading; together with isItemSelected, status 1 is selected only, 2
        // is loading only, 3 is both, and any other value is neither.
        return (mExportInstruction.status == 3) || (mExportInstruction.status == 2)
    }

    private fun isItemSelected(): Boolean {
        return (mExportInstruction.status == 1) || (mExportInstruction.status == 3)
    }

    fun initItem(context: Context) {
        id = mExportInstruction.instruction
        setStyle(8)
        color = ThemeAttrResolver.resolveColor(R.attr.couiColorContainerTheme, context)

        // Only the "more_instructions" entry gets its own drawable; every other instruction gets
        // the shared default drawable.
        if (mExportInstruction.instruction == "more_instructions") {
            setIcon(ContextCompat.getDrawable(context, R.drawable.ic_more_instructions))
        } else {
            setIcon(ContextCompat.getDrawable(context, R.drawable.ic_car_control_command_car_default))
        }
        iconUri = CarControlUtils.getIconUrl(mExportInstruction)
        name = mExportInstruction.name
        setNeedLoading(true)
        setStateData(mExportInstruction.style)
        isSelected = isItemSelected()
        setSinglePress(false)
        isLoading = isItemLoading()
        isEnabled = isItemEnabled()

    }
}
