/*
 * Holds one car company's stored settings: IDs, app package and name, login and auth URLs, version
 * thresholds, logo, control type and grant type. equals and hashCode compare and hash beans by
 * value over one shared subset of fields, so beans can serve as set members or map keys.
 */
package com.heytap.opluscarlink.commonlayer.database.bean.carcontrol

import androidx.annotation.Keep

@Keep
class CompanyInfoDbBean {
    var feature = 0

    lateinit var companyId: String
    lateinit var companyName: String
    var carkeyCompanyId: String? = null
    var torderenCompanyId: String? = null
    var vehicleBrandId: String? = null
    var thirdpartyPkg: String? = null
    /**
     * appName, loginUrl and appAuthUrl start as an empty string, not null, and equals treats null
     * and an empty string as different, so a bean with one of these set to null no longer equals a
     * freshly made one.
     */
    var appName: String? = ""
    var minSupportVersion = 0
    var loginUrl: String? = ""
    var authUrl: String? = null
    var supportAppAuthUrlVersion = 0
    var appAuthUrl: String? = ""

    /**
     * 车企名拼音
     */
    var pinYin: String? = null

    /**
     * 车企LOGO 图片
     */
    lateinit var companyImg: String

    var abilities: String? = null

    var bluetoothProtocol: String? = null

    /**
     * 控车方式
     */
    lateinit var controlType: String

    /**
     * 车企授权方式
     */
    lateinit var grantType: String

    /**
     * Equality uses only the fields compared below. The carkey, torderen, brand, pinYin, abilities
     * and bluetoothProtocol fields are ignored. Keep this field set identical to hashCode.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false
        other as CompanyInfoDbBean
        // The comparisons below read lateinit fields on both beans, so equals throws if companyId,
        // companyName, grantType, controlType or companyImg was never assigned on either side.
        if (companyId != other.companyId) return false
        if (companyName != other.companyName) return false
        if (authUrl != other.authUrl) return false
        if (grantType != other.grantType) return false
        if (controlType != other.controlType) return false
        if (thirdpartyPkg != other.thirdpartyPkg) return false
        if (appName != other.appName) return false
        if (minSupportVersion != other.minSupportVersion) return false
        if (loginUrl != other.loginUrl) return false
        if (companyImg != other.companyImg) return false
        if (feature != other.feature) return false
        if (appAuthUrl != other.appAuthUrl) return false
        if (supportAppAuthUrlVersion != other.supportAppAuthUrlVersion) return false
        return true
    }

    override fun hashCode(): Int {
        // Folds each field in with the usual multiply-by-31 step; null fields add 0 and Int
        // overflow wraps. For example, if companyId hashes to 1 and companyName to 2, result is
        // 31*1+2 = 33 before authUrl is added.
        var result = companyId.hashCode()
        result = 31 * result + companyName.hashCode()
        result = 31 * result + (authUrl?.hashCode() ?: 0)
        result = 31 * result + grantType.hashCode()
        result = 31 * result + controlType.hashCode()
        result = 31 * result + (thirdpartyPkg?.hashCode() ?: 0)
        result = 31 * result + (appName?.hashCode() ?: 0)
        result = 31 * result + companyImg.hashCode()
        result = 31 * result + (loginUrl?.hashCode() ?: 0)
        result = 31 * result + minSupportVersion.hashCode()
        result = 31 * result + feature.hashCode()
        result = 31 * result + (appAuthUrl?.hashCode() ?: 0)
        result = 31 * result + supportAppAuthUrlVersion.hashCode()
        return result
    }
}
