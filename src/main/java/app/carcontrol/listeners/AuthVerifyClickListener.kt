/*
 * Click listener whose type picks one of three actions on its target. Type 0 calls
 * updateState(true) on the holder's AuthView and detaches its code button's listener. Type 1 calls
 * cancel on the AuthActivity view model with that activity's companyId. Any other type calls
 * verifyUserCancel on the VerifyActivity view model.
 */
package app.carcontrol.listeners

import android.view.View
import com.heytap.opluscarlink.carcontrol.view.AuthActivity
import com.heytap.opluscarlink.carcontrol.view.VerifyActivity

class AuthVerifyClickListener(private val type: Int, private val target: Any) : View.OnClickListener {
    override fun onClick(view: View?) {
        return when (type) {
            0 -> {
                val holder = target as AuthView.Holder
                val aliasOuter = holder.authView
                aliasOuter.updateState(true)
                val getCodeBtn = aliasOuter.codeButton
                // With the listener cleared, later taps on the code button do nothing until
                // another listener is set.
                getCodeBtn.setOnClickListener(null as View.OnClickListener?)
            }
            1 -> {
                val authActivity = target as AuthActivity
                val authViewModel = authActivity.viewModel
                authViewModel.cancel(authActivity.companyId)
                Unit
            }
            else -> {
                val verifyActivity = target as VerifyActivity
                val verifyViewModel = verifyActivity.viewModel
                // false is passed as the second verifyUserCancel argument on every cancel tap.
                verifyViewModel.verifyUserCancel(verifyActivity.companyId, false)
                Unit
            }
        }
    }
}
