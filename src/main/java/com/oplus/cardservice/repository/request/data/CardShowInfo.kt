/*
 * Parcelable description of a card placement, built from a type, a business id and a host id.
 * writeToParcel and the Parcel constructor handle the fields in the same order, so a change to one
 * side must be matched on the other. widgetCode joins the three ids, and source 0 or 1 selects
 * assistant screen or launcher.
 */
package com.oplus.cardservice.repository.request.data

import android.os.Bundle
import android.os.Parcel
import android.os.Parcelable
import androidx.annotation.Keep

/**
 * 卡片展示能力支持类
 */
@Keep
data class CardShowInfo(
    /**
     * 卡片定义
     */
    val type: String,  // 卡片类型
    val businessId: String, // 业务ID
    val hostId: String,
    /**
     * 卡片所处平台:助手屏、Launcher
     */
    val source: Int,
    val extra: Bundle? = null
) : Parcelable {
    /**
     * Reads fields in the order writeToParcel writes them, and turns a null string into an empty
     * one.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString() ?: "",
        parcel.readString() ?: "",
        parcel.readString() ?: "",
        parcel.readInt(),
        parcel.readBundle(CREATOR::class.java.classLoader)
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(type)
        parcel.writeString(businessId)
        parcel.writeString(hostId)
        parcel.writeInt(source)
        parcel.writeBundle(extra)
    }

    override fun describeContents(): Int = 0

    /**
     * Example: type "a", businessId "b" and hostId "c" give "a&b&c".
     */
    val widgetCode: String
        get() = "$type&$businessId&$hostId"

    /**
     * Any source other than 0 or 1 makes both checks return false.
     */
    fun isInAssistantScreen(): Boolean = source == 0

    fun isInLauncher(): Boolean = source == 1

    companion object CREATOR : Parcelable.Creator<CardShowInfo> {
        override fun createFromParcel(parcel: Parcel): CardShowInfo {
            return CardShowInfo(parcel)
        }

        override fun newArray(size: Int): Array<CardShowInfo?> {
            return arrayOfNulls(size)
        }
    }
}
