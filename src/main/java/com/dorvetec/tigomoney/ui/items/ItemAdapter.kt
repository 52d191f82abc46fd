/*
 * Adapts a list of ListItem rows to a RecyclerView. View types, holder creation and binding are
 * delegated to each item's factory and bind method, and DiffUtil uses the items' own comparisons.
 */
package com.dorvetec.tigomoney.ui.items

import android.content.Context
import android.view.ViewGroup
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView

class ItemAdapter(
    context: Context,
    itemCallback: DiffUtil.ItemCallback<ListItem<*>> = object : DiffUtil.ItemCallback<ListItem<*>>() {
        /**
         * DiffUtil treats hasSameContent as item identity and isSameItem as content equality.
         */
        override fun areItemsTheSame(oldItem: ListItem<*>, newItem: ListItem<*>) = oldItem.hasSameContent(newItem)
        override fun areContentsTheSame(oldItem: ListItem<*>, newItem: ListItem<*>) = oldItem.isSameItem(newItem)
    }
) : ListAdapter<ListItem<*>, RecyclerView.ViewHolder>(itemCallback) {

    // Scans positions in order and redraws only the first one whose item equals the given item;
    // nothing happens if none does.
    fun refreshItem(item: ListItem<*>) {
        var count = itemCount
        for (i in 0 until count) {
            if (item == getItem(i)) {
                notifyItemChanged(i)
                break
            }
        }
    }
    override fun getItemId(position: Int): Long = getItem(position).id
    // Reading factory.viewType registers the factory in ItemFactory.registry, which
    // onCreateViewHolder relies on to find it by view type.
    override fun getItemViewType(position: Int): Int = getItem(position).factory.viewType

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return ItemFactory.createViewHolder(viewType, parent)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        @Suppress("UNCHECKED_CAST")
        bind(getItem(position) as ListItem<RecyclerView.ViewHolder>, holder)
    }

}
