/*
 * Describes one company's integration settings as a record whose id and name are fixed while every
 * other field is optional and mutable.
 */
package com.oplus.carlink.domain.entity.control

import androidx.annotation.Keep

/**
 * Unset fields fall back to grantType "app", controlType "local", version numbers 0 and authed
 * false.
 */
@Keep
data class CompanyInfo(
    val companyId: String,
    val companyName: String,
    var authUrl: String? = null,
    var grantType: String = "app",
    var controlType: String = "local",
    var thirdpartyPkg: String? = null,
    var appName: String? = null,
    var minSupportVersion: Int = 0,
    var loginUrl: String? = "",
    var companyImg: String? = "",
    var appAuthUrl: String? = "",
    var supportAppAuthUrlVersion: Int = 0,
    var abilities: String? = null,
    var vehicleBrandId: String? = null,
    var authed: Boolean? = false,
    var appControlUrl: String? = null,
    var pinYin: String? = null,
    var carkeyCompanyId: String? = null,
    var bluetoothProtocol:String? = null,
    var torderenCompanyId:String? = null,
)
