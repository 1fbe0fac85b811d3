// Stand-in for the IoT UI kit's link list adapter (LinkInfoAdapter): one cell a LinkInfo, cellWidth wide,
// showing its value and unit over its name.
package com.oplus.iotui.adapter

import android.content.Context
import android.view.Gravity
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import linkinfo.LinkInfo

class LinkInfoAdapter(private val context: Context) : RecyclerView.Adapter<LinkInfoAdapter.Holder>() {

    val items: MutableList<LinkInfo> = ArrayList()

    var cellWidth: Int = ViewGroup.LayoutParams.WRAP_CONTENT

    class Holder(val text: TextView) : RecyclerView.ViewHolder(text)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder =
        Holder(TextView(context).apply { gravity = Gravity.CENTER })

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val item = items[position]
        holder.text.layoutParams = RecyclerView.LayoutParams(cellWidth, ViewGroup.LayoutParams.WRAP_CONTENT)
        holder.text.text = "${item.value ?: ""}${item.unitValue ?: ""}\n${item.name ?: ""}"
    }

    override fun getItemCount(): Int = items.size
}
