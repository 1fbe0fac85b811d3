package bean

import com.oplus.carlink.domain.entity.export.ExportInstruction

/**
 * One quick-control button of the mini app's grid, built by CarControlDetailFragment from the car
 * status: its icon URL, whether it is on (selected, changed by a tap), loading, enabled, whether
 * the car is charging, and the instruction it sends.
 */
class ButtonItem(
    val icon: String,
    var selected: Boolean,
    val loading: Boolean,
    val enabled: Boolean,
    val charging: Boolean,
    val instruction: ExportInstruction?,
)
