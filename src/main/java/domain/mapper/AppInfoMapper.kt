/*
 * Maps an AppInfo to a ControlAgent field by field, in constructor order.
 */
package domain.mapper

import app.control.ControlAgent
import com.oplus.carlink.domain.entity.control.AppInfo
import com.oplus.carlink.domain.entity.control.ControlType
import h7.RusUtils

object AppInfoMapper {
    /**
     * Only companyId is changed: it is turned into a string and resolved by RusUtils with the APP
     * control type.
     */
    fun toExportApp(it: AppInfo): ControlAgent =
        ControlAgent(
            it.name,
            it.packageName,
            RusUtils.resolveCarControlCompanyId(it.companyId.toString(), ControlType.APP.type),
            it.feature,
            it.pid,
            it.sdkVersion
        )
}
