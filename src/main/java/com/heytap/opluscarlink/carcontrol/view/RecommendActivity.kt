/*
 * Shows a bottom-sheet panel as soon as the activity is created, built from the recommend_panel
 * layout, with a title that embeds the car card string. The sheet cannot be dragged, and its
 * dismiss listener finishes the activity, so the activity lasts only as long as the panel.
 */
package com.heytap.opluscarlink.carcontrol.view

import android.os.Bundle
import android.view.LayoutInflater
import android.widget.TextView
import com.garberex.appcompat.button.COUIButton
import com.garberex.appcompat.panel.COUIBottomSheetDialog
import com.heytap.opluscarlink.R
import com.heytap.opluscarlink.carcontrol.view.base.BaseTransparentActivity
import com.oplus.carlink.domain.utils.LogUtils2

class RecommendActivity : BaseTransparentActivity() {

    /**
     * Set once in showRecommendPanel and read through safe calls, including from the confirm
     * button's listener.
     */
    internal var bottomSheetDialog: COUIBottomSheetDialog? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        LogUtils2.logInfo("RecommendActivity", "onCreate()")
        showRecommendPanel()
    }

    private fun showRecommendPanel() {
        LogUtils2.logInfo("RecommendActivity", "showRecommendPanel()")
        //构造底部Panel
        bottomSheetDialog = COUIBottomSheetDialog(this, R.style.DefaultBottomSheetDialog)
        val view = LayoutInflater.from(this).inflate(R.layout.recommend_panel, null)
        val titleTV = view.requireViewById<TextView>(R.id.title_tv)
        //设置确定按钮
        val btn = view.requireViewById<COUIButton>(R.id.confirm_button)
        bottomSheetDialog?.setContentView(view)
        // Finishing on dismissal sends every way the sheet closes, the confirm button included,
        // through this one exit.
        bottomSheetDialog?.setOnDismissListener {
            finish()
        }
        titleTV.text = getString(R.string.recommend_subscribe_cards, getString(R.string.my_car_card))
        btn.setOnClickListener { bottomSheetDialog?.dismiss() }
        // With dragging off, a drag gesture cannot swipe the sheet away.
        bottomSheetDialog?.behavior?.isDraggable = false
        bottomSheetDialog?.setIsShowInMaxHeight(false)
        bottomSheetDialog?.show()
    }

    companion object {
        const val DEFAULT_VALUE = 0
    }
}
