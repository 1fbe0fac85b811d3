/*
 * Static screen with no data of its own: it inflates its layout, then installs the bound toolbar
 * as action bar with an up arrow and the my-car-card title.
 */
package com.heytap.opluscarlink.carcontrol.view.abnormal

import android.os.Bundle
import com.garberex.appcompat.toolbar.COUIToolbar
import com.heytap.opluscarlink.R
import com.heytap.opluscarlink.carcontrol.view.base.BaseActivity

class NotSupportCarModelActivity : BaseActivity() {
    private val toolbar: COUIToolbar by bindView(R.id.toolbar)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_not_support_car_model)
        // Comes after setContentView, so the toolbar view exists in the inflated layout.
        setSupportActionBar(toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        title = getString(R.string.my_car_card)
    }
}
