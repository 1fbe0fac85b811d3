package adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.CheckedTextView

/**
 * The list of a single- or multi-choice dialog: each row is the CheckedTextView (android.R.id.text1)
 * of [layoutRes], checked from [checkedItems] and greyed out from [disabledItems]. [summaries] are
 * added under the item text when given.
 */
class ChoiceAdapter(
    private val context: Context,
    private val layoutRes: Int,
    private val items: Array<out CharSequence>,
    private val summaries: Array<out CharSequence>?,
    private val checkedItems: BooleanArray,
    private val disabledItems: BooleanArray,
    private val multiChoice: Boolean
) : BaseAdapter() {

    override fun getCount(): Int = items.size

    override fun getItem(position: Int): CharSequence = items[position]

    override fun getItemId(position: Int): Long = position.toLong()

    override fun isEnabled(position: Int): Boolean = !disabledItems.getOrElse(position) { false }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
        val view = convertView ?: LayoutInflater.from(context).inflate(layoutRes, parent, false)
        val summary = summaries?.getOrNull(position)
        view.findViewById<CheckedTextView>(android.R.id.text1)?.apply {
            text = if (summary.isNullOrEmpty()) items[position] else "${items[position]}\n$summary"
            isChecked = checkedItems.getOrElse(position) { false }
            isEnabled = this@ChoiceAdapter.isEnabled(position)
        }
        return view
    }

    /** A multi-choice row flips; a single-choice row becomes the only checked one. */
    fun toggle(position: Int) {
        if (multiChoice) {
            checkedItems[position] = !checkedItems[position]
        } else {
            checkedItems.indices.forEach { checkedItems[it] = it == position }
        }
        notifyDataSetChanged()
    }
}
