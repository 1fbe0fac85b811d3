/*
 * Converts an ExportInstruction to a CarSkillBean; iconUrl is null when the instruction has no
 * iconUrls.
 */
package com.heytap.opluscarlink.carcontrol.view.multiskill

import com.oplus.carlink.domain.entity.export.ExportInstruction

fun ExportInstruction.toCarSkillBean(): CarSkillBean {
    return CarSkillBean(
        name = this.name,
        instruction = this.instruction,
        iconUrl = this.iconUrls?.whiteCloseIconUrl
    )
}
