package banner

import com.oplus.iotui.model.ModeItem

/**
 * One page of the detail page's control banner: its page index and the mode buttons on it.
 */
data class CarControlGroup(val index: Int, val modes: List<ModeItem>)
