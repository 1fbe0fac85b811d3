/*
 * Declares storage of instruction records: single and bulk insert, single lookups by instruction
 * string or function id, two per-car list reads, and a per-car delete returning an Int.
 */
package carcontrol.dao

import com.heytap.opluscarlink.commonlayer.database.bean.carcontrol.RkeInstructionDbBean

interface RkeInstructionDao {
    fun getInstructionList(carId: String): List<RkeInstructionDbBean>?
    fun insertInstructionList(instructions: List<RkeInstructionDbBean>)
    fun getInstruction(instruction: String): RkeInstructionDbBean?
    fun getInstructionByFunctionId(functionId: String): RkeInstructionDbBean?
    fun getInstructionByCarId(carId: String): List<RkeInstructionDbBean>?
    fun deleteRkeInstruction(carId: String): Int
    fun insertInstruction(instruction: RkeInstructionDbBean)
}
