/*
 * Implements RkeInstructionDao by forwarding all seven calls, with unchanged arguments, to the
 * wrapped dao. The four lookups fall back to null, the two inserts to Unit and the delete to 0. As
 * a result, a null from a lookup can come from the fallback as well as from dao.
 */
package com.heytap.opluscarlink.commonlayer.database.wrap

import carcontrol.dao.RkeInstructionDao
import com.heytap.opluscarlink.commonlayer.database.bean.carcontrol.RkeInstructionDbBean

/**
 * Delegates every call to [dao] through [runOrDefault], together with a fallback value.
 */
class RkeInstructionDaoWrapper(val dao: RkeInstructionDao) : RkeInstructionDao {
    override fun getInstructionList(carId: String): List<RkeInstructionDbBean>? =
        runOrDefault({ dao.getInstructionList(carId) }, null)

    override fun insertInstructionList(instructions: List<RkeInstructionDbBean>) =
        runOrDefault({
            dao.insertInstructionList(instructions)
        }, Unit)

    /**
     * This looks up a single bean by its instruction string and returns null when there is no bean
     * or when the fallback is used.
     */
    override fun getInstruction(instruction: String): RkeInstructionDbBean? =
        runOrDefault({
            dao.getInstruction(instruction)
        }, null)

    override fun getInstructionByFunctionId(functionId: String): RkeInstructionDbBean? =
        runOrDefault({
            dao.getInstructionByFunctionId(functionId)
        }, null)

    /**
     * This has the same parameter and return type as getInstructionList but forwards to a
     * different dao query.
     */
    override fun getInstructionByCarId(carId: String): List<RkeInstructionDbBean>? =
        runOrDefault({
            dao.getInstructionByCarId(carId)
        }, null)

    override fun deleteRkeInstruction(carId: String): Int =
        runOrDefault({
            dao.deleteRkeInstruction(carId)
        }, 0)

    override fun insertInstruction(instruction: RkeInstructionDbBean) =
        runOrDefault({
            dao.insertInstruction(instruction)
        }, Unit)
}
