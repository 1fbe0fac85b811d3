/*
 * Holds stateless helpers for car control. They decide whether a third-party app supports app
 * authorization, merge control data from one CarInfo into another, and choose an instruction icon
 * from its style and status. They also read the activation bit of an exported car status and
 * launch the authorization screen.
 */
package com.heytap.opluscarlink.carcontrol.utils

import android.content.Context
import android.content.Intent
import app.control.ControlAgent
import com.heytap.opluscarlink.carcontrol.view.AuthActivity
import com.heytap.opluscarlink.commonlayer.utils.AppUtils
import com.heytap.opluscarlink.commonlayer.utils.ComponentUtils
import com.oplus.carlink.data.account.AccountManager
import com.oplus.carlink.domain.entity.channel.ControlButtonStyle
import com.oplus.carlink.domain.entity.control.CarInfo
import com.oplus.carlink.domain.entity.control.CompanyInfo
import com.oplus.carlink.domain.entity.export.ExportCarStatus
import com.oplus.carlink.domain.entity.export.ExportInstruction
import com.oplus.carlink.domain.utils.LogUtils2
import h7.RusUtils

object CarControlUtils {

    fun isSupportAppAuth(context: Context, companyInfo: CompanyInfo): Boolean {
        LogUtils2.logInfo(
            "CarControlUtils",
            "companyInfo.supportAppAuthUrlVersion: ${companyInfo.supportAppAuthUrlVersion}"
        )
        // A required version of 0 means the company does not support app authorization at all, so
        // no version lookup is made.
        if (companyInfo.supportAppAuthUrlVersion == 0) return false

        val currentVersionCode = AppUtils.getVersionCode(context, companyInfo.thirdpartyPkg)
        LogUtils2.logInfo("CarControlUtils", "current version: $currentVersionCode")

        // Compares the installed version code of the company's third-party package with the
        // required minimum; for example, 118 installed against 120 required gives false.
        return currentVersionCode >= companyInfo.supportAppAuthUrlVersion
    }


    /**
     * Mutates dstCarInfo in place and returns the same object; only the listed fields are taken
     * from srcCarInfo, and every other field of dst is kept.
     */
    suspend fun convertCarInfoList(dstCarInfo: CarInfo, srcCarInfo: CarInfo): CarInfo {
        dstCarInfo.let { info ->
            info.instructionList = srcCarInfo.instructionList
            info.feature = srcCarInfo.feature
            info.code2MessageList = srcCarInfo.code2MessageList
            info.bluetoothSkillInfoList = srcCarInfo.bluetoothSkillInfoList
            info.torderenSkillInfoList = srcCarInfo.torderenSkillInfoList
            info.ssoid = AccountManager.getInstance().getSsoid()
            // The company id is re-resolved from dst's own companyId and controlType, not copied
            // from src.
            info.companyId = RusUtils.resolveCarControlCompanyId(info.companyId, info.controlType)
        }

        return dstCarInfo
    }

    fun getIconUrl(exportInstruction: ExportInstruction): String? {
        val iconUrls = exportInstruction.iconUrls ?: return null
        // Branch order matters: a CLICK-style button always gets the open icon whatever its
        // status. Otherwise status 1 or 2 maps to the open icon, 0 or 3 to the close icon, and any
        // other status yields null. For example, a non-CLICK button with status 3 gets
        // whiteCloseIconUrl.
        return when {
            exportInstruction.style == ControlButtonStyle.CLICK.style -> iconUrls.whiteOpenIconUrl
            exportInstruction.status == 1 || exportInstruction.status == 2 -> iconUrls.whiteOpenIconUrl
            exportInstruction.status == 0 || exportInstruction.status == 3 -> iconUrls.whiteCloseIconUrl
            else -> null
        }
    }

    fun ExportCarStatus.isActive(): Boolean {
        // Tests only the lowest bit of state: 5 (binary 101) is active, 4 (binary 100) is not.
        return this.state and 0x1 == 0x1
    }

    /**
     * The lowest state bit is set while an activation task of the car runs (see
     * ControlStatusProcessor.highlightHotCars).
     */
    fun isActivating(status: ExportCarStatus): Boolean = status.isActive()

    /**
     * A car that is already activating, or one only reached over RKE, is not sent another
     * activation.
     */
    fun isActivationNotRequired(status: ExportCarStatus): Boolean =
        isActivating(status) || status.isOnlySupportRke

    fun startAuthActivity(context: Context, controlAgent: ControlAgent) {
        val authIntent = Intent(context, AuthActivity::class.java)
        authIntent.putExtra("oplus.carlink.auth.extra.package", controlAgent.packageName)
        authIntent.putExtra("oplus.carlink.auth.extra.companyId", controlAgent.companyId)
        // NEW_TASK lets the activity start from a non-Activity context such as an application or
        // service context.
        authIntent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
        ComponentUtils.startActivitySafely(context, authIntent)
    }
}
