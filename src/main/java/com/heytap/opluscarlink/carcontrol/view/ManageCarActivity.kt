/*
 * Hosts ManageCarFragment in the shared preference layout, replacing whatever fragment_container
 * holds on each onCreate. The card background flag it reports comes from enableBackNavigation,
 * which is always true.
 */
package com.heytap.opluscarlink.carcontrol.view

import android.os.Bundle
import com.heytap.opluscarlink.R
import com.heytap.opluscarlink.carcontrol.view.base.BaseActivity

class ManageCarActivity : BaseActivity() {
    val enableBackNavigation = true
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_preference)
        val transaction = supportFragmentManager.beginTransaction()
        transaction.replace(R.id.fragment_container, ManageCarFragment())
        transaction.commit()
    }

    override fun hasCardBackground(): Boolean {
        return enableBackNavigation
    }
}
