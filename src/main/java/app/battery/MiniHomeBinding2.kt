/*
 * Binds a layout's views to a CarStatusViewModel and pushes that model into the car info widget
 * whenever it is set or reports a change. The constructor maps 19 views through viewIdIndexes,
 * hands most of them to the base binding, tags the root with this binding and marks everything
 * dirty. Setting homeModel or a model field change ORs bit 1 into dirtyFlags, while invalidateAll
 * sets it to 2. executeBindings takes and clears the flags and rebinds the widget if either bit is
 * set. All flag access happens under the binding's own lock.
 */
package app.battery

import android.util.SparseIntArray
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.Space
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.databinding.DataBindingComponent
import androidx.databinding.ViewDataBinding
import androidx.recyclerview.widget.COUIRecyclerView
import app.car.state.CarStatusViewModel
import com.heytap.opluscarlink.R
import com.oplus.carlink.miniapp.refresh.BounceLayout
import com.oplus.carlink.miniapp.view.CarInfoWidget

class MiniHomeBinding2 private constructor(component: DataBindingComponent?, view: View, bindings: Array<out Any?>) :
    FragmentCarControlDetailBinding(component, view, bindings[14] as ImageView?, bindings[5] as BounceLayout?, bindings[1] as CarInfoWidget?, bindings[7] as COUIRecyclerView?, bindings[15] as ImageView?, bindings[16] as ImageView?, bindings[17] as ImageView?, bindings[18] as ImageView?, bindings[2] as View?, bindings[9] as View?, bindings[13] as ImageView?, bindings[3] as FrameLayout?, bindings[10] as ConstraintLayout?, bindings[11] as TextView?) {
    /**
     * Starts with every bit set; invalidateAll in init then narrows it to 2.
     */
    var dirtyFlags: Long = -1L

    /**
     * Slots 0 and 1 have no entry in viewIdIndexes; init clears their tags after mapping.
     */
    constructor(component: DataBindingComponent?, view: View) : this(component, view, ViewDataBinding.mapBindings(component, view, 19, null, viewIdIndexes))

    init {
        // Views the base binding does not keep are still type-checked.
        bindings[8] as Space?
        bindings[6] as ConstraintLayout?
        bindings[4] as View?
        bindings[12] as ImageView?
        this.carInfoWidget.setTag(null)
        (bindings[0] as LinearLayout).setTag(null)
        view.setTag(R.id.dataBinding, this)
        invalidateAll()
    }

    override fun executeBindings() {
        val dirtyFlags: Long
        val homeModel: CarStatusViewModel?

        synchronized(this) {
            // Taking and clearing the flags under the lock means a change that arrives during the
            // bind sets a fresh bit for the next pass instead of being lost.
            dirtyFlags = this.dirtyFlags
            this.dirtyFlags = 0
        }

        homeModel = this.homeModel

        // Mask 3 covers bit 1 (model set or changed) and bit 2 (invalidateAll). For example, after
        // invalidateAll the flags are 2, 2 and 3 is 2, so the widget is rebound. A null model
        // skips the call.
        if ((dirtyFlags and 3L) != 0L) {
            homeModel?.let { this.carInfoWidget.setModel(it, false) }
        }
    }

    override fun hasPendingBindings(): Boolean {
        synchronized(this) {
            if ((dirtyFlags != 0L)) {
                return true
            } else {
                return false
            }
        }
    }

    override fun invalidateAll() {
        synchronized(this) {
            dirtyFlags = 2
        }
        requestRebind()
    }

    override fun homeModel(value: CarStatusViewModel?) {
        // Registering under local id 0 routes this model's change callbacks to onFieldChange with
        // localFieldId 0.
        updateRegistration(0, value)
        this.homeModel = value

        synchronized(this) {
            dirtyFlags = dirtyFlags or 1L
        }

        notifyPropertyChanged(3)
        requestRebind()
    }

    /**
     * Returns true only for local id 0 with field id 0, which sets bit 1 so that the next
     * executeBindings pushes the model again.
     */
    override fun onFieldChange(localFieldId: Int, value: Any?, fieldId: Int): Boolean {
        when (localFieldId) {
            0 -> {
                value as CarStatusViewModel?
                when (fieldId) {
                    0 -> {
                        synchronized(this) {
                            this.dirtyFlags = this.dirtyFlags or 1L
                        }
                        return true
                    }
                }

                return false
            }
        }

        return false
    }

    companion object {
        @JvmField
        val viewIdIndexes = SparseIntArray()

        /**
         * Ids map to slots 2 through 18, and each slot is cast to its view type in the constructor
         * or init.
         */
        init {
            viewIdIndexes.put(R.id.mini_home_bg_body, 2)
            viewIdIndexes.put(R.id.pull_down_refresh_root, 3)
            viewIdIndexes.put(R.id.pull_down_refresh_root_hide, 4)
            viewIdIndexes.put(R.id.bounce_layout, 5)
            viewIdIndexes.put(R.id.contentCl, 6)
            viewIdIndexes.put(R.id.content_rv, 7)
            viewIdIndexes.put(R.id.bottom_space, 8)
            viewIdIndexes.put(R.id.mini_home_bg_top, 9)
            viewIdIndexes.put(R.id.title_bar_ll, 10)
            viewIdIndexes.put(R.id.title_bar_tv, 11)
            viewIdIndexes.put(R.id.title_bar_iv, 12)
            viewIdIndexes.put(R.id.netConnection, 13)
            viewIdIndexes.put(R.id.bluetoothConnection, 14)
            viewIdIndexes.put(R.id.halo_01, 15)
            viewIdIndexes.put(R.id.halo_02, 16)
            viewIdIndexes.put(R.id.halo_03, 17)
            viewIdIndexes.put(R.id.halo_04, 18)
        }
    }
}
