/*
 * Declares the contract that ItemAdapter rows keep. The VH type parameter ties each row's factory
 * to the holder that its bind receives.
 */
package com.dorvetec.tigomoney.ui.items

import androidx.recyclerview.widget.RecyclerView

/**
 * One row of an [ItemAdapter]: its factory builds the view holder, bind fills it, and the two
 * comparisons drive the adapter's diffing.
 */
abstract class ListItem<VH : RecyclerView.ViewHolder> {
    abstract val factory: ItemFactory<VH>
    abstract val id: Long

    /**
     * Both comparisons accept a row of any kind, so an implementation must handle rows of other
     * types.
     */
    abstract fun isSameItem(item: ListItem<*>): Boolean
    abstract fun hasSameContent(item: ListItem<*>): Boolean
    abstract fun bind(holder: VH)
}
