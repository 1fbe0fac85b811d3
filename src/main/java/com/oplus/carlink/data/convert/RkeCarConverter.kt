/*
 * Turns instruction states reported for a digital key into a CarStatus by mapping each numeric
 * function id to a stored RKE instruction through the DAO. buildCarStatus writes the id as
 * lowercase hex with an "h" suffix to query the database. FunctionIdParser reads that same format
 * back into a number from a stored row. The status is marked active and stamped with the current
 * time each time it is built.
 */
package com.oplus.carlink.data.convert

import com.heytap.opluscarlink.commonlayer.database.bean.carcontrol.RkeInstructionDbBean
import com.oplus.carlink.domain.entity.control.CarStatus
import com.oplus.carlink.domain.entity.control.ControlInstruction
import com.oplus.carlink.domain.utils.LogUtils2
import control.RkeInstruction
import carcontrol.dao.RkeInstructionDao
import java.util.Locale

class RkeCarConverter(val instructionDao: RkeInstructionDao) {

    fun buildCarStatus(
        digitalKeyId: String,
        instructions: List<RkeInstruction>,
    ): CarStatus =
        CarStatus(digitalKeyId).also { carStatus ->
            carStatus.isActive = true
            carStatus.timestamp = System.currentTimeMillis()
            // Each function id becomes a lookup key, for example 26 gives "1ah", which is the form
            // parseFunctionId accepts.
            val controlInstructions = mutableListOf<ControlInstruction>().apply {
                instructions.forEach { instruction ->
                    val functionId = "${instruction.functionId.toString(16)}h"
                    val dbBean = instructionDao.getInstructionByFunctionId(functionId)
                    LogUtils2.logDebugLong(
                        "RkeCarConvertImpl",
                        StringBuilder("convertCarStatus,functionId: ").append(functionId).append(" ,statusId：")
                            .append(instruction.statusId)
                            .append(" ,dbBean= ")
                            .append(dbBean?.functionId)
                            .append(",dbBean.carControlSkillConfInstruction= ")
                            .append(dbBean?.carControlSkillConfInstruction).toString()
                    )
                    // Instructions with a statusId of 240 or more, or with no matching database
                    // row, are left out of availableControlInstructions; the rest keep their
                    // statusId as the control status.
                    if (instruction.statusId < 240) {
                        dbBean?.let {
                            add(
                                ControlInstruction(
                                    digitalKeyId,
                                    it.carControlSkillConfInstruction,
                                    instruction.statusId
                                )
                            )
                        }
                    }
                }
            }
            carStatus.availableControlInstructions = controlInstructions
            LogUtils2.logDebugLong(
                "RkeCarConvertImpl",
                "carStatus.availableControlInstructions:" +
                        "${carStatus.availableControlInstructions}"
            )
        }



    object FunctionIdParser {

        /**
         * Returns 0 when the bean or its functionId is null, when the id lacks a trailing h in
         * either case, or when the hex part fails to parse; for example "1Ah" gives 26, since
         * toInt(16) accepts either case.
         */
        fun parseFunctionId(dbBean: RkeInstructionDbBean?): Int {
            var instruction = 0
            dbBean?.let {
                val functionId = it.functionId
                if (functionId?.lowercase(Locale.ROOT)?.endsWith("h") == true) {
                    val funcIdHex = functionId.substring(0, functionId.length - 1)
                    try {
                        instruction = funcIdHex.toInt(16)
                    } catch (e: NumberFormatException) {
                        LogUtils2.logErrorWithThrowable(
                            "RkeCarConvertImpl",
                            "convertInstruction: $funcIdHex",
                            e
                        )
                    }
                }
            }
            return instruction
        }
    }

}
