/*
 * Gives a row its corner type from its position (for example, 3 items at position 1 gives 2) and
 * hands positions to ListSelectedItemLayout rows only.
 */
package androidx.core.util

import android.view.View
import com.garberex.appcompat.preference.ListSelectedItemLayout

public fun getCornerTypeByPosition(itemsCount: Int, position: Int): Int {
    return if (itemsCount == 1) 4 else if (position == 0) 1 else if (position == itemsCount - 1) 3 else 2
}

public fun setListItemPosition(position: Int, view: View) {
    if (view is ListSelectedItemLayout) {
        view.setPositionInGroup(position)
    }
}
