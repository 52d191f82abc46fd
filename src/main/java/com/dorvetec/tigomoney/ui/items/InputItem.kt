/*
 * Models one editable form field as a list row. The item holds the field's state: type, error
 * text, helper, hint, typed input, length limit and error flag. Its view holder pushes that state
 * into an EditText and two TextViews. Typed text flows back through the callback the item passes
 * to the holder, which stores the text and clears the error flag. Setters change only the item's
 * fields, so a change shows after the row is bound again, for example through
 * ItemAdapter.refreshItem.
 */
package com.dorvetec.tigomoney.ui.items

import android.content.Context
import android.text.Editable
import android.text.InputFilter
import android.text.InputType.TYPE_CLASS_NUMBER
import android.text.InputType.TYPE_CLASS_TEXT
import android.text.InputType.TYPE_TEXT_FLAG_CAP_WORDS
import android.text.InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS
import android.text.InputType.TYPE_TEXT_VARIATION_PERSON_NAME
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.dorvetec.tigomoney.R
import com.dorvetec.tigomoney.ResourceIds
import com.dorvetec.tigomoney.helpers.TextWatcherHelper
import kotlinx.android.extensions.LayoutContainer

class InputItem(
    private var type: InputType,
    private val errorText: String,
    private val helper: String? = null,
    private var hint: String? = null,
    private var input: String = ""
) : ListItem<InputItem.InputViewHolder>() {

    /**
     * The default Int.MAX_VALUE makes the LengthFilter set in bind impose no practical limit.
     */
    private var maxLength: Int = Int.MAX_VALUE
    private var errorVisible: Boolean = false

    override val factory: ItemFactory<InputViewHolder> = InputFactory
    /**
     * Every InputItem reports the same id, -1.
     */
    override val id: Long = -1

    /**
     * Counts as unchanged only when hasSameContent holds and the error flag, input type and length
     * limit also match; the typed input and hint are never compared.
     */
    override fun isSameItem(item: ListItem<*>): Boolean {
        if (hasSameContent(item)) {
            val input = item as InputItem
            return input.errorVisible == errorVisible && input.type == type && input.maxLength == maxLength
        }
        return false
    }

    /**
     * Two input rows match when error text and helper are equal, e.g. two items with the same
     * error text and a null helper match even if their hints and inputs differ.
     */
    override fun hasSameContent(item: ListItem<*>): Boolean {
        if (item is InputItem) {
            if (item.errorText == errorText && item.helper == helper) {
                return true
            }
        }
        return false
    }

    private object InputFactory : ItemFactory<InputViewHolder>() {
        override fun createViewHolder(context: Context, parent: ViewGroup): InputViewHolder {
            return InputViewHolder(LayoutInflater.from(context).inflate(R.layout.item_input, parent, false))
        }
    }

    override fun bind(holder: InputViewHolder) {
        // The lambda writes the latest text and a cleared error flag back into this item, so a
        // later rebind restores what the user typed rather than the original input.
        holder.bind(
            input,
            errorText,
            helper,
            hint,
            maxLength,
            errorVisible,
            type,
            onTextStateChanged = { text, error ->
                this.input = text
                this.errorVisible = error
            })
    }

    fun getInput() = input
    fun setHint(hint: String?) {
        this.hint = hint
    }

    /**
     * Like the other setters, the new value reaches the EditText only on the next bind.
     */
    fun setInput(input: String) {
        this.input = input
    }

    fun setMaxLength(maxLength: Int) {
        this.maxLength = maxLength
    }

    fun setErrorVisible(errorVisible: Boolean) {
        this.errorVisible = errorVisible
    }

    fun setInputType(inputType: InputType) {
        this.type = inputType
    }

    class InputViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView), LayoutContainer {
        /**
         * Watcher added by the previous bind, kept so the next bind can remove it before this
         * recycled view is reused.
         */
        private var textWatcher: TextWatcher? = null

        override val containerView: View
            get() = itemView

        private fun attachTextWatcher(listener: TextWatcherHelper.TextChangeListener) {
            textWatcher = TextWatcherHelper.attach(
                containerView.findViewById<EditText>(ResourceIds.input),
                listener
            )
        }

        private fun detachTextWatcher() {
            textWatcher?.let {
                containerView.findViewById<EditText>(ResourceIds.input).removeTextChangedListener(it)
            }
        }

        fun bind(
            input: String,
            errorText: String,
            helper: String?,
            hint: String?,
            maxLength: Int,
            errorVisible: Boolean,
            type: InputType,
            onTextStateChanged: (String, Boolean) -> Unit
        ) {
            // Removing the old watcher first keeps setText below from firing it, which would write
            // this row's text into the previously bound item and hide the error.
            detachTextWatcher()
            containerView.findViewById<TextView>(ResourceIds.error).apply {
                visibility = if (errorVisible) View.VISIBLE else View.GONE
            }
            containerView.findViewById<TextView>(ResourceIds.error).apply {
                text = errorText
            }

            // Each InputType selects the EditText's inputType; AMOUNT also hands the field to
            // TextWatcherHelper.applyAmountFormat after switching to the number class.
            when (type) {
                InputType.NUMERIC -> containerView.findViewById<EditText>(ResourceIds.input).run {
                    // set to numeric
                    inputType = TYPE_CLASS_NUMBER
                }
                InputType.AMOUNT -> containerView.findViewById<EditText>(ResourceIds.input).run {
                    // set to numeric
                    inputType = TYPE_CLASS_NUMBER
                    TextWatcherHelper.applyAmountFormat(containerView.findViewById(ResourceIds.input))
                }
                InputType.TEXT -> containerView.findViewById<EditText>(ResourceIds.input).run {
                    // set to text
                    inputType = TYPE_CLASS_TEXT or TYPE_TEXT_FLAG_NO_SUGGESTIONS
                }
                InputType.NAME -> containerView.findViewById<EditText>(ResourceIds.input).run {
                    // set to name
                    inputType = TYPE_CLASS_TEXT or TYPE_TEXT_VARIATION_PERSON_NAME or TYPE_TEXT_FLAG_CAP_WORDS
                }
            }

            containerView.findViewById<EditText>(ResourceIds.input)?.run {
                setText(input)
                // setFilters replaces any earlier filters, so each bind leaves exactly one
                // LengthFilter using this item's maxLength.
                setFilters(arrayOf<InputFilter>(InputFilter.LengthFilter(maxLength)))
                setHint(hint)
            }

            containerView.findViewById<TextView>(ResourceIds.helper).apply {
                // A null helper hides the helper line; the null text is still assigned below.
                visibility = if (helper != null) View.VISIBLE else View.GONE
            }
            containerView.findViewById<TextView>(ResourceIds.helper).apply {
                text = helper
            }

            // The new watcher is attached only after setText, so loading the stored input does not
            // clear the error flag or hide the error view.
            attachTextWatcher(object : TextWatcherHelper.TextChangeListener {
                override fun afterTextChanged(s: Editable) {
                    // Any edit hides the error view and clears the item's error flag.
                    onTextStateChanged(s.toString(), false)
                    containerView.findViewById<TextView>(ResourceIds.error).apply {
                        visibility = View.GONE
                    }
                }
            })
        }

    }

    /**
     * Chooses the keyboard and text handling applied in InputViewHolder.bind.
     */
    enum class InputType {
        NUMERIC,
        AMOUNT,
        TEXT,
        NAME
    }
}
