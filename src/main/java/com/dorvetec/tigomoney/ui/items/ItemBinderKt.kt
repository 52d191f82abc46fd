/*
 * Casts the generic holder to the item's holder type, then binds.
 */
package com.dorvetec.tigomoney.ui.items

import androidx.recyclerview.widget.RecyclerView

fun <T : RecyclerView.ViewHolder> bind(listItem: ListItem<T>, viewHolder: RecyclerView.ViewHolder) {
    listItem.bind(viewHolder as T)
}
