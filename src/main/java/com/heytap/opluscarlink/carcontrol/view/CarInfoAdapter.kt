/*
 * Shows the cars as a list of rows, each pairing the car with the first company whose companyId
 * matches and loading that company's image with Glide behind a placeholder. One row is marked as
 * chosen, and selectedPosition is the only selection state for every row. A tap stores the new
 * position, rebinds the whole list, and only then calls listener.
 */
package com.heytap.opluscarlink.carcontrol.view

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RadioButton
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.heytap.opluscarlink.R
import com.oplus.carlink.domain.entity.control.CarInfo
import com.oplus.carlink.domain.entity.control.CompanyInfo

/**
 * The bound cars of the switch-car panel: each row shows the car's name, its company's icon and
 * name, and marks [selectedPosition]. A tap selects the row and tells [listener].
 */
class CarInfoAdapter(
    private val context: Context,
    val carList: List<CarInfo>,
    private val companyList: List<CompanyInfo>
) : RecyclerView.Adapter<CarInfoAdapter.CarViewHolder>() {

    interface OnItemSelectedListener {
        fun onItemSelected(position: Int)
    }

    var listener: OnItemSelectedListener? = null
    /**
     * Defaults to 0, so the first car starts checked. This is not bounds-checked, and setting it
     * from outside needs a notify before the rows show it.
     */
    var selectedPosition = 0

    override fun getItemCount(): Int = carList.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CarViewHolder =
        CarViewHolder(LayoutInflater.from(context).inflate(R.layout.item_multi_car, parent, false))

    override fun onBindViewHolder(holder: CarViewHolder, position: Int) {
        val carInfo = carList[position]
        // The company list is searched again on every bind. With no match, the company name is
        // empty and Glide gets a null model.
        val company = companyList.firstOrNull { it.companyId == carInfo.companyId }
        holder.nameView.text = carInfo.name
        holder.companyView.text = company?.companyName ?: ""
        Glide.with(context).load(company?.companyImg).placeholder(R.drawable.ic_carlink).into(holder.iconView)
        // Exactly one row is checked: the one equal to selectedPosition. If no row equals it, none
        // is checked.
        holder.selectedView.isChecked = position == selectedPosition
        holder.itemView.setOnClickListener {
            // The position is read at tap time instead of using the captured position, because the
            // holder may have been rebound since. NO_POSITION means the holder is removed or its
            // layout is pending.
            val clicked = holder.bindingAdapterPosition
            if (clicked == RecyclerView.NO_POSITION) {
                return@setOnClickListener
            }
            selectedPosition = clicked
            // A full rebind is needed so the previously checked radio button is cleared as well.
            // The listener then sees the updated selectedPosition.
            notifyDataSetChanged()
            listener?.onItemSelected(clicked)
        }
    }

    class CarViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val iconView: ImageView = itemView.requireViewById(R.id.car_company_icon)
        val nameView: TextView = itemView.requireViewById(R.id.car_name)
        val companyView: TextView = itemView.requireViewById(R.id.car_company_name)
        val selectedView: RadioButton = itemView.requireViewById(R.id.car_selected)
    }
}
