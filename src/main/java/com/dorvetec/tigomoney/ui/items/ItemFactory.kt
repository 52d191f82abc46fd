package com.dorvetec.tigomoney.ui.items

import android.content.Context
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView

abstract class ItemFactory<T : RecyclerView.ViewHolder> {
    // The factory registers itself under its view type the first time the view type is read
    val viewType by lazy<Int> {
        // The key is the identity hash of the factory's class, so each factory subclass gets its
        // own view type.
        val hashCode = System.identityHashCode(javaClass)
        registry[hashCode] = this
        hashCode
    }

    abstract fun createViewHolder(context: Context, parent: ViewGroup): T

    companion object {
        /**
         * Entries are added only when viewType is first read, and are never removed.
         */
        val registry: MutableMap<Int, ItemFactory<*>> = HashMap()

        fun createViewHolder(viewType: Int, parent: ViewGroup): RecyclerView.ViewHolder {
            // The !! throws if no factory has read its viewType for this key yet.
            return registry[viewType]!!.createViewHolder(parent.context, parent)
        }
    }
}
