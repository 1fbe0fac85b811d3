/*
 * Gson type token for List of CarInfoDbBean.Instruction, keeping the element type for
 * deserialization.
 */
package com.heytap.opluscarlink.commonlayer.database.converter

import com.google.gson.reflect.TypeToken
import com.heytap.opluscarlink.commonlayer.database.bean.carcontrol.CarInfoDbBean

class InstructionConverterRevertInstructionType : TypeToken<List<CarInfoDbBean.Instruction>>()
