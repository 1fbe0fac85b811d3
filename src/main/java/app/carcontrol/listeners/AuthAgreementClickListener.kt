/*
 * Click listener with two actions chosen by type. Type 0 forwards the tap to the action listener
 * of the AuthView held by an AuthView.Holder target. Any other type opens the agreement page in
 * WebViewActivity from an AuthActivity target.
 */
package app.carcontrol.listeners

import android.content.Intent
import android.view.View
import com.heytap.opluscarlink.R
import com.heytap.opluscarlink.carcontrol.view.AuthActivity
import com.heytap.opluscarlink.carcontrol.view.web.WebViewActivity
import com.heytap.opluscarlink.commonlayer.utils.ComponentUtils

class AuthAgreementClickListener(private val type: Int, private val target: Any) : View.OnClickListener {
    override fun onClick(view: View?) {
        // The target is cast according to type, so a target that does not match its type throws
        // ClassCastException on the first click.
        return when (type) {
            0 -> {
                val holder = target as AuthView.Holder
                val aliasOuter = holder.authView
                aliasOuter.actionListener.onAction()
            }
            else -> {
                val authActivity = target as AuthActivity
                val intent = Intent(authActivity, WebViewActivity::class.java)
                // The page address and a localized title reach WebViewActivity as string extras
                // under these keys.
                intent.putExtra("oplus.carlink.web.extra.url", "https://agreement.example/authorization_agreement.html")
                intent.putExtra("oplus.carlink.web.extra.title", authActivity.getString(R.string.protocol_for_auth))
                ComponentUtils.startActivitySafely(authActivity, intent)
                // Unit makes this branch's value match onClick's return type.
                Unit
            }
        }
    }
}
