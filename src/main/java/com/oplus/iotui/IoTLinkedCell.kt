/*
 * Inflates the cell_linked layout into this ConstraintLayout and offers setters that restyle its
 * title, body and charging TextViews. Each setter reaches its view through findCachedView, so
 * findViewById runs only on the first lookup of each id. Inflation happens in init, so the views
 * exist before any setter can run.
 */
package com.oplus.iotui

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.TextView
import androidx.annotation.ColorInt
import androidx.annotation.StyleRes
import androidx.constraintlayout.widget.ConstraintLayout
import com.heytap.opluscarlink.R
import java.util.HashMap

class IoTLinkedCell @JvmOverloads constructor(
    context: Context, attrs: AttributeSet?,
) : ConstraintLayout(context, attrs) {

    init {
        inflate(context, R.layout.cell_linked, this)
    }

    //region findCachedView
    @JvmField
    var viewCache: HashMap<Int, View?>? = null
    /**
     * Creates the map on first use, then returns the cached view for id or, on a miss, calls
     * findViewById and stores the result.
     */
    fun findCachedView(id: Int): View? {
        if (viewCache == null) {
            viewCache = HashMap()
        }
        var view = viewCache!![id]
        // A stored null also counts as a miss, so an id absent from the layout is searched again
        // on every call.
        if (view == null) {
            view = findViewById(id)
            viewCache!![id] = view
        }
        return view
    }
    //endregion

    fun setLinkedBodyTextAppearance(@StyleRes resId: Int) {
        (findCachedView(R.id.mTextLinked) as TextView).setTextAppearance(resId)
    }

    /**
     * Takes a packed ARGB color value, not a resource id like the appearance setters.
     */
    fun setLinkedBodyTextColor(@ColorInt color: Int) {
        (findCachedView(R.id.mTextLinked) as TextView).setTextColor(color)
    }

    fun setLinkedChargingTextAppearance(@StyleRes resId: Int) {
        (findCachedView(R.id.mTextCharging) as TextView).setTextAppearance(resId)
    }

    fun setLinkedChargingTextColor(@ColorInt color: Int) {
        (findCachedView(R.id.mTextCharging) as TextView).setTextColor(color)
    }

    fun setLinkedTitleTextAppearance(@StyleRes resId: Int) {
        (findCachedView(R.id.mTextLinkedTitle) as TextView).setTextAppearance(resId)
    }

    fun setLinkedTitleTextColor(@ColorInt color: Int) {
        (findCachedView(R.id.mTextLinkedTitle) as TextView).setTextColor(color)
    }
}
