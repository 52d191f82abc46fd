/*
 * Treats its EditText children as one entry field. appendText fills the first empty box and
 * focuses it, and deleteLastChar empties the last filled box and focuses that one, so focus sits
 * where the next character goes. Children that are not EditTexts are skipped.
 */
package com.dorvetec.tigomoney.ui.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.EditText;
import android.widget.LinearLayout;

/**
 * Row of one-character boxes (the EditText children, in order) filled as one field: text goes
 * into the first empty box and deletion clears the last filled one.
 */
public class CompositeJuvoEditTextsLayout extends LinearLayout {

    public CompositeJuvoEditTextsLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void appendText(CharSequence text) {
        for (int i = 0; i < getChildCount(); i++) {
            if (getChildAt(i) instanceof EditText) {
                EditText box = (EditText) getChildAt(i);
                if (TextUtils.isEmpty(box.getText())) {
                    box.requestFocus();
                    // The whole text goes into this one box; when every box is already filled, the
                    // call does nothing.
                    box.setText(text);
                    return;
                }
            }
        }
    }

    public void deleteLastChar() {
        for (int i = getChildCount() - 1; i >= 0; i--) {
            if (getChildAt(i) instanceof EditText) {
                EditText box = (EditText) getChildAt(i);
                if (!TextUtils.isEmpty(box.getText())) {
                    // Example: boxes holding 1, 5 and nothing become 1, nothing and nothing, with
                    // focus on the middle box, which the next appendText fills.
                    box.setText("");
                    box.requestFocus();
                    return;
                }
            }
        }
    }
}
