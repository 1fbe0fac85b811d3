/*
 * Click listener with two actions. Type 0 calls dismiss on a SpaceItemDecoration target, and any
 * other type retries a BindCarActivity load.
 */
package app.carcontrol.listeners

import android.view.View
import app.cache.SpaceItemDecoration
import com.heytap.opluscarlink.carcontrol.view.BindCarActivity

class BindCarClickListener(private val type: Int, private val target: Any) : View.OnClickListener {
    override fun onClick(view: View?) {
        // Any type other than 0 takes the retry path, so the target must then be a BindCarActivity
        // or the cast throws.
        return when (type) {
            0 -> {
                val spaceItemDecoration = target as SpaceItemDecoration
                spaceItemDecoration.dismiss()
            }
            else -> {
                val bindCarActivity = target as BindCarActivity
                bindCarActivity.loadingView.show(bindCarActivity)
                // The failure layout is hidden while loading shows and the intent is handled again.
                bindCarActivity.loadFailedLayout.visibility = View.GONE
                val currentIntent = bindCarActivity.intent
                bindCarActivity.handleIntent(currentIntent)
                Unit
            }
        }
    }
}
