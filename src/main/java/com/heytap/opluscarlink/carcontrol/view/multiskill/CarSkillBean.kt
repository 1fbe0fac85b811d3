/*
 * Carries one car skill (name, instruction, optional icon URL, quick-feature flag) and parcels it
 * by hand, so writeToParcel and createFromParcel must keep the same field order.
 */
package com.heytap.opluscarlink.carcontrol.view.multiskill

import android.os.Parcel
import android.os.Parcelable

/**
 * description: model
 */
data class CarSkillBean(
    val name: String,
    val instruction: String,
    val iconUrl: String?,
    /**
     * 是否为快捷功能
     */
    var isQuickFeatures: Boolean = false,
) : Parcelable {

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(name)
        parcel.writeString(instruction)
        parcel.writeString(iconUrl)
        // The flag is stored as an Int, so any nonzero value reads back as true.
        parcel.writeInt(if (isQuickFeatures) 1 else 0)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<CarSkillBean> {
        override fun createFromParcel(parcel: Parcel): CarSkillBean {
            // Name and instruction are asserted non-null, so a null read for either throws.
            return CarSkillBean(
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString(),
                parcel.readInt() != 0
            )
        }

        override fun newArray(size: Int): Array<CarSkillBean?> {
            return arrayOfNulls(size)
        }
    }


}
