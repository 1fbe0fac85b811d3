package sellmode

import android.app.Activity
import android.content.Context
import com.oplus.carlink.domain.entity.control.CarInfo
import com.oplus.carlink.domain.entity.control.CarStatus
import com.oplus.carlink.domain.entity.control.InstructionType

/**
 * The retail-demo (sell mode) car of the mini app: the fixed car and status MiniHomeActivity sets
 * up, and the buttons whose states SellModeViewModel keeps in "sp_name_sell_mode_button_status".
 */
object CarDataHolder {

    /** The mini home showing the demo car; its context reads and writes the button states. */
    var activity: Activity? = null

    val context: Context?
        get() = activity

    /** The demo buttons, in the order SellModeViewModel shows them. */
    val sellModeButtonKeys = listOf(
        InstructionType.CAR_DOOR.instructionName,
        InstructionType.AC_TEMP.instructionName,
        InstructionType.ALL_WINDOW.instructionName,
        InstructionType.CAR_HORN_AND_FLASH.instructionName
    )

    lateinit var carInfo: CarInfo

    lateinit var carStatus: CarStatus
}
