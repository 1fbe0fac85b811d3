/*
 * One object serves two entry points. As a preference click listener it routes from a
 * CarControlDetailPreferenceFragment to either the more-functions page or the car-control detail
 * page. As a digital-key framework action it asks the framework to list key IDs into a
 * DigitalKeyCallback. owner must be of the type each entry point casts to, or that cast throws
 * ClassCastException.
 */
package com.heytap.opluscarlink.carcontrol.view

import android.os.RemoteException
import androidx.preference.Preference
import com.heytap.opluscarlink.commonlayer.utils.AppUtils
import org.solrafen.android.ccc.digitalkey.DigitalKeyCallback
import org.solrafen.android.ccc.digitalkey.IDigitalKeyFramework
import org.solrafen.android.ccc.digitalkey.DigitalKeyClient

/**
 * 偏好项点击时打开更多功能或车控详情页；数字钥匙框架可用时列出钥匙 ID。
 */
class CarControlPreferenceListener(val owner: Any) : Preference.OnPreferenceClickListener,
    DigitalKeyClient.FrameworkAction {
    override fun onPreferenceClick(preference: Preference): Boolean {
        val fragment = owner as CarControlDetailPreferenceFragment
        val context = fragment.context
        if (context != null) {
            if (AppUtils.isOCarInstalled(context) && AppUtils.isOCarEnabled()) {
                fragment.detailHost?.toMoreFunctions()
            } else {
                fragment.detailHost?.goCarControlDetailActivity()
            }
        }
        // Returns true in every case, so the click counts as handled even when the fragment has no
        // context.
        return true
    }

    @Throws(RemoteException::class)
    override fun invoke(framework: IDigitalKeyFramework) {
        val callback = owner as DigitalKeyCallback<*>
        framework.listDigitalKeyIds(callback)
    }
}
