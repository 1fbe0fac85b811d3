package app.carcontrol.listeners

import android.content.Context
import android.widget.Button
import android.widget.LinearLayout

/**
 * The sign-in code row the auth listeners' kind 0 acts on: its button asks for a code, and
 * [actionListener] runs when the row's agreement link is tapped. updateState(true) marks the code
 * as requested: the button is disabled.
 */
class AuthView(context: Context) : LinearLayout(context) {
    fun interface ActionListener {
        fun onAction()
    }

    val codeButton: Button = Button(context).also { addView(it) }

    lateinit var actionListener: ActionListener

    fun updateState(requested: Boolean) {
        codeButton.isEnabled = !requested
    }

    /** What the listeners are handed: the row they act on. */
    class Holder(val authView: AuthView)
}
