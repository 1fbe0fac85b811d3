/*
 * On click, finds the selector's position in owner.b, stores it in outer.c, then calls owner.b
 * with it.
 */
package app.card.ui

import android.view.View
import com.garberex.appcompat.card.c_2

class SelectorClickListener(
    val owner: c_2.b_2,
    val selector: c_2.a_2,
    val outer: c_2
) : View.OnClickListener {

    override fun onClick(v: View?) {
        // If selector is absent, indexOf gives -1, which is stored and passed on unchanged.
        val index = owner.b.indexOf(selector)
        if (index != outer.c) {
            outer.c = index
        }
        owner.b(index)
    }
}
