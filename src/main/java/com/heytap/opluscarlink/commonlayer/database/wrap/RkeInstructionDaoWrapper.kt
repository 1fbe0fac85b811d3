package com.heytap.opluscarlink.commonlayer.database.wrap

import androidx.core.util.h_2
import carcontrol.dao.RkeInstructionDao
import com.heytap.opluscarlink.commonlayer.database.bean.carcontrol.RkeInstructionDbBean

/**
 * Delegates every call to [dao] through [h_2.U], together with a fallback value.
 */
class RkeInstructionDaoWrapper(val dao: RkeInstructionDao) : RkeInstructionDao {
    /**
     * Nullable list and bean results in this class are all paired with null.
     */
    override fun getInstructionList(carId: String): List<RkeInstructionDbBean>? =
        h_2.U({ dao.getInstructionList(carId) }, null)

    override fun insertInstructionList(instructions: List<RkeInstructionDbBean>) =
        h_2.U({
            dao.insertInstructionList(instructions)
        }, Unit)

    override fun getInstruction(instruction: String): RkeInstructionDbBean? =
        h_2.U({
            dao.getInstruction(instruction)
        }, null)

    override fun getInstructionByFunctionId(functionId: String): RkeInstructionDbBean? =
        h_2.U({
            dao.getInstructionByFunctionId(functionId)
        }, null)

    override fun getInstructionByCarId(carId: String): List<RkeInstructionDbBean>? =
        h_2.U({
            dao.getInstructionByCarId(carId)
        }, null)

    /**
     * The Int result is paired with 0.
     */
    override fun deleteRkeInstruction(carId: String): Int =
        h_2.U({
            dao.deleteRkeInstruction(carId)
        }, 0)

    /**
     * The single insert pairs Unit, like insertInstructionList.
     */
    override fun insertInstruction(instruction: RkeInstructionDbBean) =
        h_2.U({
            dao.insertInstruction(instruction)
        }, Unit)
}
