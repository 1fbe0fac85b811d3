/*
 * Immutable record of one brand entry: its ids, an Int type and status, a title, light and dark
 * icons, a package, an action name and two link URLs.
 */
package com.oplus.carlink.domain.entity.fusion

import androidx.annotation.Keep

@Keep
data class BrandInfo(
    val id: String,
    val fusionId: String,
    val appId: String,
    val type: Int,
    val title: String,
    val appName: String,
    val appIcon: String,
    val darkAppIcon: String,
    val pkg: String,
    val actionName: String,
    val linkUrl: String,
    val deleteLinkUrl: String,
    val status: Int
)
