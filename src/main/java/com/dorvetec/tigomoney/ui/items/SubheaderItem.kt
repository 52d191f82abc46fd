/*
 * Shows a plain text section header in a list, built from the list_subheader_lvi layout.
 */
package com.dorvetec.tigomoney.ui.items

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.dorvetec.tigomoney.R
import com.dorvetec.tigomoney.ResourceIds
import kotlinx.android.extensions.LayoutContainer

class SubheaderItem(private val text: String) : ListItem<SubheaderItem.SubheaderViewHolder>() {

    override val factory: ItemFactory<SubheaderViewHolder> = SubheaderFactory
    /**
     * All subheaders report id -1, the same as InputItem.
     */
    override val id: Long = -1

    /**
     * Text is the only state, so matching content also means there is nothing to redraw.
     */
    override fun isSameItem(item: ListItem<*>): Boolean = hasSameContent(item)

    /**
     * Two subheaders match only when their text is equal.
     */
    override fun hasSameContent(item: ListItem<*>): Boolean = item is SubheaderItem && item.text == this.text

    override fun bind(holder: SubheaderViewHolder) {
        holder.setText(text)
    }

    object SubheaderFactory : ItemFactory<SubheaderViewHolder>() {
        override fun createViewHolder(context: Context, parent: ViewGroup): SubheaderViewHolder {
            return SubheaderViewHolder(LayoutInflater.from(context).inflate(R.layout.list_subheader_lvi, parent, false))
        }
    }

    class SubheaderViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView), LayoutContainer {
        override val containerView: View
            get() = itemView
        fun setText(text: String) {
            // The !! throws if the layout has no view with ResourceIds.textView.
            containerView.findViewById<TextView>(ResourceIds.textView)!!.text = text
        }
    }
}
