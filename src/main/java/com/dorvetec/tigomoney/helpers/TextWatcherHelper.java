/*
 * Connects listeners to EditText edits. attach wraps a single-method callback in a full
 * TextWatcher and registers it, and applyAmountFormat builds on attach to rewrite number fields as
 * grouped whole amounts. The caller must keep the returned watcher to pass it to
 * removeTextChangedListener later. The listener runs after every edit, including edits the code
 * makes itself.
 */
package com.dorvetec.tigomoney.helpers;

import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.widget.EditText;

import java.math.BigDecimal;

/**
 * Text watchers for input fields.
 */
public final class TextWatcherHelper {

    public interface TextChangeListener {
        void afterTextChanged(Editable s);
    }

    private TextWatcherHelper() {
    }

    /**
     * Adds a watcher that reports each change to the listener; the caller keeps it to remove it.
     */
    public static TextWatcher attach(EditText input, TextChangeListener listener) {
        TextWatcher watcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                listener.afterTextChanged(s);
            }
        };
        input.addTextChangedListener(watcher);
        return watcher;
    }

    /**
     * Keeps the digits typed grouped as a whole amount of the country, e.g. 1234567 as 1.234.567,
     * while the field takes numbers (a list row reused for a text field is left as typed).
     */
    public static void applyAmountFormat(EditText input) {
        attach(input, new TextChangeListener() {
            // Set while this watcher rewrites the text, because s.replace fires afterTextChanged
            // again on the same watcher; without it the rewrite would re-enter itself.
            private boolean formatting;

            @Override
            public void afterTextChanged(Editable s) {
                // The input type is checked on every change, so a field switched to another input
                // class keeps its text untouched.
                if (formatting || (input.getInputType() & InputType.TYPE_MASK_CLASS) != InputType.TYPE_CLASS_NUMBER) {
                    return;
                }
                String digits = JuvoPhone.stripNonDigits(s.toString());
                // BigDecimal drops leading zeros, so "007" becomes the value 7; a field emptied by
                // the user stays empty.
                String formatted = digits.isEmpty() ? "" : CurrencyFormatter.formatWhole(new BigDecimal(digits));
                // Replacing only when the text differs ends the loop once the text is already in
                // grouped form.
                if (!formatted.equals(s.toString())) {
                    formatting = true;
                    s.replace(0, s.length(), formatted);
                    formatting = false;
                }
            }
        });
    }
}
