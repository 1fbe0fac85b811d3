/*
 * Handles a pick in a list dialog, with kind setting the meaning of first and second: 0 means
 * first is the CarInfo list and second the AssociateCarActivity, while any other value means first
 * is a CommonDialogActivity and second its string items. Both branches set the shared BooleanRef
 * to true before acting, which tells a dismiss listener reading the same Ref that a choice was
 * made.
 */
package com.heytap.opluscarlink.carcontrol.view

import android.content.DialogInterface
import android.content.Intent
import com.oplus.carlink.domain.entity.control.CarInfo
import java.util.ArrayList
import kotlin.jvm.internal.Ref
import androidx.lifecycle.lifecycleScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class ChoiceClickListener : DialogInterface.OnClickListener {

    val kind: Int
    val flag: Ref.BooleanRef
    val first: Any
    val second: Any

    constructor(
        isChoiceItem: Ref.BooleanRef, first: Any, second: Any, kind: Int
    ) {
        this.kind = kind
        this.flag = isChoiceItem
        this.first = first
        this.second = second
    }

    override fun onClick(dialog: DialogInterface?, which: Int) {
        if (kind != 0) {
            val isChoiceItem = flag
            val activity = first as CommonDialogActivity
            val items = second as ArrayList<String>
            isChoiceItem.element = true
            val data = Intent()
            data.putExtra("key_selected_index", which)
            // which indexes items directly, so it must lie within items.
            data.putExtra("key_selected_item", items[which])
            // 设置结果码和数据
            activity.setResult(6, data)
            // 关闭当前Activity
            activity.finish()
        } else {
            val isChoiceItem = flag
            val carInfoList = first as List<CarInfo>
            val activity = second as AssociateCarActivity
            isChoiceItem.element = true
            // An index at or past the list size counts as no model chosen; for instance, which = 3
            // with three models takes the else branch, which assumes the list holds at least one
            // entry.
            if (which < carInfoList.size) {
                // 选中了列表中的车型
                val carInfo = carInfoList[which]
                val companyId = carInfo.companyId
                val packageName = activity.associateCardId
                val deviceId = activity.deviceTitle
                val carType = activity.nextOption
                // handlerAssociateCar runs in a coroutine on the main dispatcher tied to the
                // activity's lifecycle, so it is cancelled if the activity is destroyed first.
                activity.lifecycleScope.launch(Dispatchers.Main) {
                    activity.handlerAssociateCar(
                        companyId,
                        carInfo,
                        packageName,
                        deviceId,
                        carType
                    )
                }
            } else {
                // 未选中列表项时使用第一个车型的 companyId
                activity.getBindCarModel().startBindCar(
                    activity,
                    activity.deviceTitle,
                    carInfoList[0].companyId,
                    activity.associateCardId,
                    activity.nextOption
                )
            }
        }
    }

}
