/*
 * Renders one remittance provider as a selectable row with a radio button, name, initial letter
 * and a logo loaded by Picasso. The item carries fixed selection and radio visibility. The
 * holder's click handler reports the provider to the given listener and checks the radio, but the
 * item's own selected value stays as built. The logo request's callback toggles the initial
 * letter: it is hidden once the image loads and shown if loading fails.
 */
package com.dorvetec.tigomoney.ui.items

import android.content.Context
import android.net.Uri
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RadioButton
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.dorvetec.tigomoney.R
import com.dorvetec.tigomoney.ResourceIds
import com.dorvetec.tigomoney.model.ImtProvider
import com.squareup.picasso.Callback
import com.squareup.picasso.Picasso
import kotlinx.android.extensions.LayoutContainer

class ProviderItem(
    private val radioVisible: Boolean,
    private val selected: Boolean,
    private val imtProvider: ImtProvider,
    private val onClickListener: (ImtProvider) -> Unit
) : ListItem<ProviderItem.ProviderViewHolder>() {
    override val factory: ItemFactory<ProviderViewHolder> = ProviderFactory

    /**
     * The id comes from the provider object's identity hash, so items wrapping the same provider
     * instance share an id, while equal but separate provider objects usually get different ids.
     */
    override val id: Long by lazy {
        System.identityHashCode(imtProvider).toLong()
    }

    /**
     * Same provider and same selection state means no redraw is needed.
     */
    override fun isSameItem(item: ListItem<*>): Boolean =
        hasSameContent(item) && (item as ProviderItem).selected == selected

    override fun hasSameContent(item: ListItem<*>): Boolean = item is ProviderItem && imtProvider == item.imtProvider

    object ProviderFactory : ItemFactory<ProviderViewHolder>() {
        override fun createViewHolder(context: Context, parent: ViewGroup): ProviderViewHolder {
            return ProviderViewHolder(LayoutInflater.from(context).inflate(R.layout.remittance_provider_lvi, parent, false))
        }
    }

    override fun bind(holder: ProviderViewHolder) {
        holder.bind(selected, radioVisible, imtProvider, onClickListener)
    }

    class ProviderViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView), LayoutContainer {

        override val containerView: View
            get() = itemView

        fun bind(
            selected: Boolean,
            radioVisible: Boolean,
            imtProvider: ImtProvider,
            onClickListener: (ImtProvider) -> Unit
        ) {
            // Each bind replaces the click handler with one for this provider. Tapping an already
            // checked row does nothing, so the listener fires once per new selection.
            containerView.setOnClickListener {
                if (!containerView.findViewById<RadioButton>(ResourceIds.selected).isChecked) {
                    onClickListener(imtProvider)
                    containerView.findViewById<RadioButton>(ResourceIds.selected).isChecked = true
                }
            }
            // Holders are recycled, so checked state and radio visibility are reset from the item
            // on every bind.
            containerView.findViewById<RadioButton>(ResourceIds.selected).apply {
                isChecked = selected
            }
            containerView.findViewById<RadioButton>(ResourceIds.selected).apply {
                visibility = if (radioVisible) View.VISIBLE else View.GONE
            }
            containerView.findViewById<TextView>(ResourceIds.name).apply {
                text = imtProvider.name()
            }
            containerView.findViewById<TextView>(ResourceIds.logoPlaceHolder).apply {
                // The first character of the name shows where the logo goes until the image
                // arrives.
                text = imtProvider.name().substring(0, 1)
            }
            // Every bind shares the one Picasso instance, with its dispatcher and memory cache.
            val requestCreator = Picasso.get().load(Uri.parse(imtProvider.thumbUrl())).apply {
                // The oval drawable shows while loading, and fit() scales the image to the
                // ImageView's measured size.
                placeholder(R.drawable.bg_oval_yellow)
                fit()
            }
            (containerView.findViewById<View>(ResourceIds.logo) as ImageView).let {
                requestCreator.into(it, object : Callback {
                    override fun onSuccess() {
                        containerView.findViewById<TextView>(ResourceIds.logoPlaceHolder).apply {
                            visibility = View.GONE
                        }
                    }

                    override fun onError(e: Exception) {
                        containerView.findViewById<TextView>(ResourceIds.logoPlaceHolder).apply {
                            visibility = View.VISIBLE
                        }
                    }
                })
            }
        }
    }
}
