package banner

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.heytap.opluscarlink.R
import com.heytap.opluscarlink.carcontrol.viewholder.CarControlButtonViewHolder
import com.oplus.iotui.model.ModeItem

/**
 * The pages of the detail page's control banner: one grid of mode buttons per CarControlGroup.
 * Each page's grid gets bannerWidth (its widget adapter gives each button a quarter of it, one of four columns); a mode action (item, checked, page) is handed to onModeAction.
 */
class CarControlButtonBannerAdapter(
    val isRke: Boolean,
    private val bannerWidth: Int,
    private val onModeAction: (ModeItem, Boolean, Int) -> Unit
) : RecyclerView.Adapter<CarControlButtonViewHolder>() {

    /** Guards dataList and enabled, which the presenter swaps from its threads. */
    val lock = Any()

    var dataList: List<CarControlGroup>? = null

    var enabled = true

    /** The holders created so far (a widget refresh walks them). */
    val holders = ArrayList<CarControlButtonViewHolder>()

    /** The banner shows its pages in order, without loop copies. */
    fun isInfiniteLoop(): Boolean = false

    fun setViewEnabled(viewEnabled: Boolean) {
        synchronized(lock) { enabled = viewEnabled }
    }

    fun setEnable(viewEnabled: Boolean) {
        setViewEnabled(viewEnabled)
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CarControlButtonViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.car_control_banner_page, parent, false)
        return CarControlButtonViewHolder(isRke, bannerWidth, onModeAction, view, this)
            .also { holders.add(it) }
    }

    override fun getItemCount(): Int = synchronized(lock) { dataList?.size ?: 0 }

    override fun onBindViewHolder(holder: CarControlButtonViewHolder, position: Int) {
        val group = synchronized(lock) { dataList?.getOrNull(position) } ?: return
        holder.bind(position, group)
    }
}
