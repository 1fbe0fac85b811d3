/*
 * Maps a skill config to a ControlInstruction for the held car, copying the skill's instruction
 * and always setting the instruction value to 0.
 */
package com.oplus.carlink.data.torderen

import com.oplus.carlink.domain.entity.control.CarInfo
import com.oplus.carlink.domain.entity.control.ControlInstruction
import com.oplus.carlink.domain.entity.control.TORDERENSkillConfig

internal class ControlInstructionMapper(
    private val carInfo: CarInfo
) : (TORDERENSkillConfig) -> ControlInstruction {
    override fun invoke(skill: TORDERENSkillConfig): ControlInstruction =
        ControlInstruction(carInfo.carId, skill.instruction, 0)
}
