/*
 * Maps a CarInfo.Instruction to its instruction field as a CharSequence.
 */
package com.heytap.opluscarlink.carcontrol.alert

import com.oplus.carlink.domain.entity.control.CarInfo

internal val InstructionTextSelector: (CarInfo.Instruction) -> CharSequence = { it.instruction }
